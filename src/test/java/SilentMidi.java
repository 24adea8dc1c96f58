import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.Receiver;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for a sound device: a synthesizer that takes the notes and plays nothing, so that
 * MicroEmulator's MIDI players open on a machine without audio. The pom makes it the default
 * synthesizer for the tests.
 */
public class SilentMidi extends MidiDeviceProvider implements InvocationHandler {
    /**
     * Info's constructor is protected, so an empty anonymous subclass is needed.
     */
    private static final MidiDevice.Info INFO = new MidiDevice.Info("Silent", "tests", "plays nothing", "1") {
    };
    /**
     * One proxy serves as both Synthesizer and Receiver, so getReceiver can hand back the device
     * itself.
     */
    private final Object device = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Synthesizer.class, Receiver.class}, this);
    private boolean open;

    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] {INFO};
    }

    /**
     * Every info gets the same device.
     */
    public MidiDevice getDevice(MidiDevice.Info info) {
        return (MidiDevice)device;
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        // Open and close only set the flag that isOpen reports.
        if (name.equals("open") || name.equals("close")) {
            open = name.equals("open");
        } else if (name.equals("isOpen")) {
            return open;
        } else if (name.equals("getDeviceInfo")) {
            return INFO;
        } else if (name.equals("getReceiver")) {
            return device;
        } else if (method.getReturnType() == long.class) {
            return -1L;
        } else if (method.getReturnType() == int.class) {
            return -1;
        } else if (method.getReturnType() == boolean.class) {
            return false;
        }
        return null;
    }
}
