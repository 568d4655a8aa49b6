/*
 * A data-less event class whose type alone carries the meaning.
 */
package r4

class UserInfoEvent
