package core.common

/**
 * A started request handed back to its caller.
 */
interface Request
