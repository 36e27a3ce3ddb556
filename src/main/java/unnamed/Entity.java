package unnamed;

/**
 * Base of Sprite.
 */
abstract class Entity {
}
