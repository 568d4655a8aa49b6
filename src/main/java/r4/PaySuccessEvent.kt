/*
 * An empty marker posted on EventBus when a payment succeeds.
 */
package r4

class PaySuccessEvent
