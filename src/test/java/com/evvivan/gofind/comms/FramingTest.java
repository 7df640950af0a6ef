package com.evvivan.gofind.comms;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.ControlHeader;
import com.evvivan.gofind.comms.muppet.DetectorStreamHandler;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.MuppetInputHandler;
import com.evvivan.gofind.comms.muppet.MuppetStreamHandler;
import com.evvivan.gofind.comms.muppet.PanelCommandHandler;
import com.evvivan.gofind.comms.muppet.SercommStreamHandler;
import com.evvivan.gofind.comms.muppet.command.VolumeFrame;
import com.evvivan.gofind.comms.sercomm.SercommInputHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * SERCOMM and MUPPET framing: write, cut out of a stream, parse; CRC checks; the control header.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

    private static final byte[] JUNK = {0x00, 0x10, 0x03, 0x55};

    private final List<byte[]> frames = new ArrayList<>();

    /**
     * Writes command with handler, sends it behind junk to input in two reads, and parses the one
     * frame input cuts out; the parsed command has the same class and bytes.
     */
    private void assertRoundTrip(DetectorStreamHandler<?> handler, BufferedInputHandler input, MuppetCommand<?> command) throws Exception {
        frames.clear();
        byte[] frame = handler.parseOutput(command);
        byte[] stream = Arrays.copyOf(JUNK, JUNK.length + frame.length);
        System.arraycopy(frame, 0, stream, JUNK.length, frame.length);
        int cut = JUNK.length + frame.length / 2;

        input.onReceived(Arrays.copyOfRange(stream, 0, cut));
        assertTrue(frames.isEmpty());
        input.onReceived(Arrays.copyOfRange(stream, cut, stream.length));
        assertEquals(1, frames.size());

        MuppetCommand<?> parsed = handler.parseInput(frames.get(0));
        assertSame(command.getClass(), parsed.getClass());
        assertArrayEquals(command.getBytes(), parsed.getBytes());
    }

    /** The frame with the byte at index flipped fails its CRC check. */
    private void assertCrcMismatch(DetectorStreamHandler<?> handler, byte[] frame, int index) {
        frame = frame.clone();
        frame[index] ^= 0x01;
        try {
            handler.parseInput(frame);
            fail("a flipped byte was parsed");
        } catch (Command.InputParsingException e) {
            assertEquals(Command.ParseError.CRC_MISMATCH, e.error);
        }
    }

    @Test
    public void sercommFramesSurviveTheStreamAndCatchAFlippedByte() throws Exception {
        SercommStreamHandler handler = new SercommStreamHandler();
        SercommInputHandler input = new SercommInputHandler(frames::add);
        VolumeFrame volume = new VolumeFrame(Control.SET, (byte) 3);

        assertRoundTrip(handler, input, volume);
        // Backlight brightness 16 puts a DLE (0x10) into the payload.
        assertRoundTrip(handler, input, PanelCommandHandler.generateBacklightPresetsFrame(2, true, 16, 50));
        // 10 02 FF size | 4 payload bytes | CRC CRC 10 03: flip the last payload byte.
        assertCrcMismatch(handler, handler.parseOutput(volume), 7);
    }

    @Test
    public void muppetFramesSurviveTheStreamAndCatchAFlippedByte() throws Exception {
        MuppetStreamHandler handler = new MuppetStreamHandler();
        VolumeFrame volume = new VolumeFrame(Control.SET, (byte) 3);

        assertRoundTrip(handler, new MuppetInputHandler(frames::add), volume);
        // 7E seq CRC FF size size | 4 payload bytes: flip the last payload byte.
        assertCrcMismatch(handler, handler.parseOutput(volume), 9);
    }

    @Test
    public void controlHeaderDecodesWhatItEncodes() {
        for (Control control : Control.values())
            for (ControlGroup group : ControlGroup.values())
                for (CommandId id : CommandId.values()) {
                    ControlHeader decoded = new ControlHeader(new ControlHeader(control, group, id).getBytes());
                    assertSame(control, decoded.control);
                    assertSame(group, decoded.group);
                    assertSame(id, decoded.commandId);
                }
    }
}
