/*
 * Builds sample command frames for a connection test screen, keeping the values to send in static
 * fields that persist between calls. Some cases send a fixed GET request, and others send a SET
 * with the current sensitivity or volume. The mode, backlight and pitch cases step their stored
 * value forward on each call and wrap to zero, so repeated taps cycle through every value.
 * changeVolume and changeSensitivity adjust the stored values within fixed ranges, while the plain
 * getters and setters read or overwrite them with no range check.
 */
package com.evvivan.gofind.test;

import android.util.Log;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.command.BacklightModeFrame;
import com.evvivan.gofind.comms.muppet.command.DetectionTonePitchFrame;
import com.evvivan.gofind.comms.muppet.command.DiscriminationModeFrame;
import com.evvivan.gofind.comms.muppet.command.HardwareVersionFrame;
import com.evvivan.gofind.comms.muppet.command.HeadphoneStatusFrame;
import com.evvivan.gofind.comms.muppet.command.OperatingModeFrame;
import com.evvivan.gofind.comms.muppet.command.ProductModelFrame;
import com.evvivan.gofind.comms.muppet.command.ProductTypeFrame;
import com.evvivan.gofind.comms.muppet.command.SensitivityFrame;
import com.evvivan.gofind.comms.muppet.command.SoftwareVersionFrame;
import com.evvivan.gofind.comms.muppet.command.Status;
import com.evvivan.gofind.comms.muppet.command.TargetAngleFrame;
import com.evvivan.gofind.comms.muppet.command.TimeSyncFrame;
import com.evvivan.gofind.comms.muppet.command.UniqueSerialNumberFrame;
import com.evvivan.gofind.comms.muppet.command.VolumeFrame;

import java.util.Random;

public class TestCommands
{
    private static Random random = new Random();
    /**
     * These fields start at the Java defaults (zero or false) and are shared by every caller for
     * the life of the process.
     */
    private static byte sensitivity;
    private static byte volume;
    private static int discriminationMaskIndex;
    private static byte backlightModeIndex;
    private static boolean operatingMode;
    private static byte tonePitch;
    private static String TAG = TestCommands.class.getSimpleName();

    /**
     * The compound assignment narrows the sum to a byte, and the result is then clamped to 0..5.
     * Returns true only when the new value lands in range without clamping: from 4, +1 gives 5 and
     * true; from 5, +1 gives 6, which is clamped back to 5 and returns false.
     */
    public static boolean changeVolume(int amount)
    {
        TestCommands.volume += amount;
        if (TestCommands.volume > 5)
        {
            TestCommands.volume = 5;
        }
        else if (TestCommands.volume < 0)
        {
            TestCommands.volume = 0;
        }
        else
        {
            Log.i("TestCommands", "new volume set to ..." + TestCommands.volume);
            return true;
        }
        return false;
    }

    /**
     * Same scheme as changeVolume with a range of 1..5. The field starts at 0, so a first call
     * with +1 gives 1 and returns true, while a call with 0 clamps it up to 1 and returns false.
     */
    public static boolean changeSensitivity(int amount)
    {
        TestCommands.sensitivity += amount;
        if (TestCommands.sensitivity > 5)
        {
            TestCommands.sensitivity = 5;
        }
        else if (TestCommands.sensitivity < 1)
        {
            TestCommands.sensitivity = 1;
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null for any CommandId without a case below, and when a reflective frame build
     * fails.
     */
    public static MuppetCommand<?> createTestData(CommandId command)
    {
        Log.i(TestCommands.TAG, "createTestData : command = " + command);
        switch (command)
        {
            case HARDWARE_VERSION:
            {
                return new HardwareVersionFrame(Control.GET);
            }
            case APP_SENSITIVITY:
            {
                return new SensitivityFrame(Control.SET, TestCommands.sensitivity);
            }
            case APP_VOLUME:
            {
                return new VolumeFrame(Control.SET, TestCommands.volume);
            }
            case DISCRIMINATION_MODE:
            {
                // Increments before wrapping, so the first call sends index 1, and the call after
                // the last index sends 0.
                TestCommands.discriminationMaskIndex++;
                if (TestCommands.discriminationMaskIndex >= Status.Discrimination.values().length)
                {
                    TestCommands.discriminationMaskIndex = 0;
                }
                // The frame carries the index, as the panel sends it.
                return new DiscriminationModeFrame(Control.SET, (byte)TestCommands.discriminationMaskIndex);
            }
            case BACKLIGHT_MODE:
            {
                // This cycles the same way as discrimination, and the index itself is sent as the
                // mode byte.
                TestCommands.backlightModeIndex++;
                if (TestCommands.backlightModeIndex >= Status.Backlight.values().length)
                {
                    TestCommands.backlightModeIndex = 0;
                }
                return new BacklightModeFrame(Control.SET, TestCommands.backlightModeIndex);
            }
            case OPERATING_MODE:
            {
                // Toggles before building, so the first call sends 1 and the next sends 0.
                TestCommands.operatingMode = !TestCommands.operatingMode;
                final byte data = (byte)(TestCommands.operatingMode ? 1 : 0);
                try
                {
                    // createWith may throw either reflection exception; both are printed and null
                    // is returned.
                    return new OperatingModeFrame().createWith(Control.SET, new byte[] { data });
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                    return null;
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            case TONE_PITCH:
            {
                // Same increment-then-wrap cycle as discrimination, bounded by the number of
                // TonePitch values.
                TestCommands.tonePitch++;
                if (TestCommands.tonePitch >= DetectionTonePitchFrame.TonePitch.values().length)
                {
                    TestCommands.tonePitch = 0;
                }
                try
                {
                    return new DetectionTonePitchFrame().createWith(Control.SET, new byte[] { TestCommands.tonePitch });
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                // Reached only after a failed build; it leaves the switch and ends at the final
                // return null.
                break;
            }
            case SOFTWARE_VERSION:
            {
                return new SoftwareVersionFrame(Control.GET);
            }
            case UNIQUE_SERIAL_NUMBER:
            {
                return new UniqueSerialNumberFrame(Control.GET);
            }
            case PRODUCT_TYPE:
            {
                return new ProductTypeFrame(Control.GET);
            }
            case PRODUCT_MODEL:
            {
                return new ProductModelFrame(Control.GET);
            }
            case HEADPHONE_STATUS:
            {
                return new HeadphoneStatusFrame(Control.GET);
            }
            case TARGET_ANGLE:
            {
                return new TargetAngleFrame(Control.GET);
            }
            // Both ids produce the same time-sync frame, with zero timebase and info-only bytes.
            case TIME_SYNC:
            case REQUEST_NONCE:
            {
                final byte timebase = 0;
                final byte infoOnly = 0;
                return new TimeSyncFrame(Control.SET, timebase, infoOnly);
            }
        }
        return null;
    }

    public static byte getSensitivity()
    {
        return TestCommands.sensitivity;
    }

    /**
     * The setters overwrite stored values with no clamping, so createTestData sends a value
     * outside the ranges used by changeVolume and changeSensitivity as is.
     */
    public static void setSensitivity(byte sensitivity)
    {
        TestCommands.sensitivity = sensitivity;
    }

    public static byte getVolume()
    {
        return TestCommands.volume;
    }

    public static void setVolume(byte volume)
    {
        Log.i(TestCommands.TAG, "setting volume to " + volume);
        TestCommands.volume = volume;
    }

    public static int getDiscriminationMaskIndex()
    {
        return TestCommands.discriminationMaskIndex;
    }

    public static void setDiscriminationMaskIndex(int discriminationMaskIndex)
    {
        TestCommands.discriminationMaskIndex = discriminationMaskIndex;
    }

    public static byte getBacklightModeIndex()
    {
        return TestCommands.backlightModeIndex;
    }

    public static void setBacklightModeIndex(byte backlightModeIndex)
    {
        TestCommands.backlightModeIndex = backlightModeIndex;
    }

    public static boolean isOperatingMode()
    {
        return TestCommands.operatingMode;
    }

    public static void setOperatingMode(boolean operatingMode)
    {
        TestCommands.operatingMode = operatingMode;
    }

    public static byte getTonePitch()
    {
        return TestCommands.tonePitch;
    }

    public static void setTonePitch(byte tonePitch)
    {
        TestCommands.tonePitch = tonePitch;
    }
}
