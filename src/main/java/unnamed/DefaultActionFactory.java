/*
 * ActionFactory with no members of its own; Action.ACTION_FACTORY holds an instance.
 */
package unnamed;

final class DefaultActionFactory implements ActionFactory {
}
