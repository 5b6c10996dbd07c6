package barricade.network.protocol;

/**
 * Empty class with no fields or methods, visible only inside this package.
 */
class RawSocketSession$1 {}
