/*
 * The MMAPI (JSR-135) interface javax.microedition.media.control.MIDIControl, which
 * MicroEmulator 2.0.4 lacks and no registry serves. Only the member the game calls
 * (RhythmGameScreen.setMidiVolume) is declared, with its JSR-135 signature. Under
 * MicroEmulator Player.getControl("MIDIControl") returns null, so nothing implements it here.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * JSR-135 MIDIControl also declares setChannelVolume, setProgram, longMidiEvent and other members;
 * this stub does not.
 */
public interface MIDIControl extends Control {
    /**
     * Sends a short MIDI event to the device.
     *
     * @param type  the status byte, e.g. 0xB0 | channel for a control change
     * @param data1 the first data byte, 0-127
     * @param data2 the second data byte, 0-127
     */
    void shortMidiEvent(int type, int data1, int data2);
}
