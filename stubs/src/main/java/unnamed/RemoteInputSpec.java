// Stand-in for the support library's RemoteInputCompatBase.RemoteInput: the type a notification
// action reports its text inputs as.
package unnamed;

public abstract class RemoteInputSpec {
}
