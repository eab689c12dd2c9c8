/*
 * Reports a channel change request, or a channel marked for auto switch.
 */
package com.torlatix.epig;

public interface UserActionListener {
    void onReceivedChannelChangeRequest();
    void onChannelMarkedForAutoSwitch(int i_intChannelPosition);
}
