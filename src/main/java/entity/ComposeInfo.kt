/*
 * Image references of a compose template, plus an empty marker class.
 */
package entity

data class ComposeInfo(val backImage: String?, val frontImage: String?)

class FeatureGroup
