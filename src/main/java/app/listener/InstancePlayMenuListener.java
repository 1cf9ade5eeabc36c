package app.listener;

/**
 * A choice in the play menu: its action type (0-9) and value.
 */
public interface InstancePlayMenuListener {

    void onMenuAction(int type, int value);
}
