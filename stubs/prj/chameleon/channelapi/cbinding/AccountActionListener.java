// Stand-in for the channel SDK's listener of actions taken in its own account UI.
package prj.chameleon.channelapi.cbinding;

public interface AccountActionListener {
    void onAccountLogout();
}
