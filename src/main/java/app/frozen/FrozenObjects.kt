package app.frozen

/**
 * Marks a setting that tells whether frozen (immutable) objects are handed out.
 */
interface FrozenObjects
