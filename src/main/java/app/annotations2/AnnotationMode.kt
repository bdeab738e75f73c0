/*
 * Lists the three modes the annotations presenter can be in.
 */
package app.annotations2

enum class AnnotationMode {
    SHOW, ADD, EDIT
}
