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
import com.evvivan.gofind.comms.muppet.command.BacklightPresetsFrame;
import com.evvivan.gofind.comms.muppet.command.LegacyAuthenticationFrame;
import com.evvivan.gofind.comms.muppet.command.LegacyAuthenticationFrame.AuthenticationCommand;
import com.evvivan.gofind.comms.muppet.command.LiveDetectionFrame;
import com.evvivan.gofind.comms.muppet.command.VolumeFrame;
import com.evvivan.gofind.comms.sercomm.SercommInputHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import detector.DetectorStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // A logout request and a bare hash request carry only their sub-command.
        assertRoundTrip(handler, input, new LegacyAuthenticationFrame(AuthenticationCommand.LOGOUT));
        assertRoundTrip(handler, input, new LegacyAuthenticationFrame(AuthenticationCommand.HASH));
        // 10 02 FF size | 4 payload bytes | CRC CRC 10 03: flip the last payload byte.
        assertCrcMismatch(handler, handler.parseOutput(volume), 7);

        // This detection's CRC ends in a DLE, which the detector doubles; a chunk that ends with
        // that pair leaves the next chunk's DLE ETX whole.
        DetectorStandIn detector = new DetectorStandIn("SERCOMM", null);
        List<byte[]> sent = new ArrayList<>();
        detector.attach(sent::add);
        detector.sendLiveDetection(34, 6225, 40, 1, 0, 1, 3);
        byte[] detection = sent.get(1);
        frames.clear();
        input.onReceived(Arrays.copyOfRange(detection, 0, detection.length - 2));
        input.onReceived(Arrays.copyOfRange(detection, detection.length - 2, detection.length));
        assertEquals(1, frames.size());
        assertSame(LiveDetectionFrame.class, handler.parseInput(frames.get(0)).getClass());

        // A presets reply holding only the preset number reads as no brightness.
        BacklightPresetsFrame preset = (BacklightPresetsFrame) handler.parseInput(handler.parseOutput(new BacklightPresetsFrame(Control.INF, (byte) 2)));
        assertEquals(0, preset.getBacklightBrightness());
        assertEquals(0, preset.getLedBrightness());
    }

    @Test
    public void muppetFramesSurviveTheStreamAndCatchAFlippedByte() throws Exception {
        MuppetStreamHandler handler = new MuppetStreamHandler();
        VolumeFrame volume = new VolumeFrame(Control.SET, (byte) 3);

        assertRoundTrip(handler, new MuppetInputHandler(frames::add), volume);
        // 7E seq CRC FF size size | 4 payload bytes: flip the last payload byte.
        assertCrcMismatch(handler, handler.parseOutput(volume), 9);

        // A payload shorter than the 3-byte control header is refused as missing data.
        byte[] payload = {0x43, 0x00};
        try {
            handler.parseInput(new byte[]{0x7E, 0, new Crc8().createCrc(payload), (byte) 0xFF, 0, 2, 0x43, 0x00});
            fail("a 2-byte payload was parsed");
        } catch (Command.InputParsingException e) {
            assertEquals(Command.ParseError.MISSING_DATA, e.error);
        }
    }

    @Test
    public void bufferPeeksUnsignedShortsAndAFullStrictBufferRefusesAWriteWhole() {
        BufferedByteStream buffer = new BufferedByteStream(4, false);
        assertTrue(buffer.write(new byte[]{0x00, (byte) 0x80, (byte) 0xFF}));
        assertEquals(0x80FF, buffer.peekUShort(1));

        BufferedByteStream strict = new BufferedByteStream(4, false);
        assertFalse(strict.write(new byte[5]));
        assertEquals(0, strict.availableForRead());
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
