/*
 * Implements FrozenObjects, holding one returnFrozenObjects flag fixed at construction.
 */
package app.frozen

class FrozenObjectsFlag constructor(private val returnFrozenObjects: Boolean) :
    FrozenObjects
