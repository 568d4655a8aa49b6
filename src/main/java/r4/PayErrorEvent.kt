/*
 * An empty marker posted on EventBus when a payment fails.
 */
package r4

class PayErrorEvent
