package lib;

/** The host layer's MIDlet: each client's GameMidlet extends it, and the device runs it as a MIDP MIDlet. */
public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
