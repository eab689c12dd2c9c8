/*
 * Guide callbacks: focus on a group or programme, a channel change request, or a channel marked
 * for auto switch.
 */
package com.torlatix.epig;

public interface UserActionEPGListener {
    void onFocusedOnAGroup(int i_intGroupPosition);
    void onFocusedOnAProgramme(int i_intPosition, int i_intChannelPosition, int i_intStartUtc);
    void onReceivedChannelChangeRequest(int i_intChannelPosition);
    void onChannelMarkedForAutoSwitch(int i_intChannelPosition);
}
