/*
 * Stand-in for textuality.lark.Entity, which cannot be had. It is not the real product: the
 * stand-in Lark passes one per document to the Handler.
 */
package textuality.lark;

public class Entity {
}
