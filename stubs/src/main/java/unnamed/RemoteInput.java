// Stand-in for the support library's RemoteInput: a text input of a notification action (this
// app's actions have none).
package unnamed;

public final class RemoteInput extends RemoteInputSpec {
}
