/*
 * Keeps a DetectorModel in step with a detector reached through the JDCommsManager singleton and
 * reports changes to a PanelUpdateListener. initialise() registers for every command id and sends
 * a GET for each of eight properties. It re-sends the unanswered ones each second until all have
 * come back as INF replies or the 60 s limit passes. onInputCommandReceived turns live-detection
 * frames into LED, lost-tick and coin-match updates, and copies other replies into the model.
 * Button presses in handleInput become SET frames sent through CommandTimeoutTimerTask, whose
 * timer thread re-issues a GET for any command id not answered by its deadline.
 */
package com.evvivan.gofind.comms.muppet;

import android.os.Handler;
import android.util.Log;

import com.evvivan.gofind.comms.muppet.command.BacklightModeFrame;
import com.evvivan.gofind.comms.muppet.command.BacklightPresetsFrame;
import com.evvivan.gofind.comms.muppet.command.BatteryLevelFrame;
import com.evvivan.gofind.comms.muppet.command.DetectionTonePitchFrame;
import com.evvivan.gofind.comms.muppet.command.DiscriminationModeFrame;
import com.evvivan.gofind.comms.muppet.command.LiveDetectionFrame;
import com.evvivan.gofind.comms.muppet.command.OperatingModeFrame;
import com.evvivan.gofind.comms.muppet.command.ProductModelFrame;
import com.evvivan.gofind.comms.muppet.command.SensitivityFrame;
import com.evvivan.gofind.comms.muppet.command.Status;
import com.evvivan.gofind.comms.muppet.command.TargetAngleFrame;
import com.evvivan.gofind.comms.muppet.command.TimeSyncFrame;
import com.evvivan.gofind.comms.muppet.command.VolumeFrame;
import com.evvivan.gofind.finds.Coin;
import com.evvivan.gofind.finds.Region;
import com.mnetgroup.android.ui.view.PullDownControlPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the comms listener so the singleton manager delivers frames here; the synchronized
 * methods share this object's monitor with the timer thread, which calls sendInitialiseCommands.
 */
public class PanelCommandHandler implements MuppetCommandListener
{
	private static final String TAG = PanelCommandHandler.class.getSimpleName();

	/**
	 * Properties the panel must hear about before it counts as initialised; initialise() copies
	 * them into initialiseProperties, and each INF reply for one of them removes it.
	 */
	private static final CommandId[] INITIALISE_COMMANDS =
	{
		CommandId.BACKLIGHT_MODE,
		CommandId.DISCRIMINATION_MODE,
		CommandId.PRODUCT_MODEL,
		CommandId.OPERATING_MODE,
		CommandId.APP_VOLUME,
		CommandId.APP_SENSITIVITY,
		CommandId.TONE_PITCH,
		CommandId.BATTERY_LEVEL
	};

	// Initialisation is re-checked every INITIALISE_CHECK_DURATION ms and fails after MAX_INITIALISE_TIME ms
	private static final int INITIALISE_CHECK_DURATION = 1000;
	private static final int MAX_INITIALISE_TIME = 60000;

	/**
	 * Quiet period after the last sendCommandWithTimeout call or reset, after which the timer task
	 * re-sends the outstanding initialise GETs.
	 */
	private static final long MUPPET_RESYNC_MS = 5000;

	private static final long COMMAND_TIMEOUT_TIMER_PERIOD_MS = 1000;
	/**
	 * Deadline added to the send time; because the timer checks only once per
	 * COMMAND_TIMEOUT_TIMER_PERIOD_MS, a GET is re-sent between 1 and about 2 s after the
	 * original, e.g. sent at 0 ms, deadline 1000 ms, acted on at the first check at or after 1000
	 * ms.
	 */
	private static final long COMMAND_TIMEOUT_MS = 1000;

	/**
	 * Runs on the handler's thread, first one second after initialise() and then reposting itself
	 * each second; it stops once initialised is set, the property list empties or the limit is
	 * passed. Worked: each run adds 1000 ms, so run 61 sees 61000 > 60000 and fails after 60
	 * rounds of resent GETs.
	 */
	private Runnable verifyInitialisation = new Runnable()
	{
		@Override
		public void run()
		{
			if (!initialised)
			{
				if (initialiseProperties.isEmpty())
				{
					setInitialised();
				}
				else
				{
					initialisationTime += INITIALISE_CHECK_DURATION;
					if (initialisationTime > MAX_INITIALISE_TIME)
					{
						setInitialisationFailed();
					}
					else
					{
						sendInitialiseCommands();
						handler.postDelayed(this, INITIALISE_CHECK_DURATION);
					}
				}
			}
		}
	};

	/**
	 * Created by each TIME_SYNC reply; its timestamp is anchored by the next live-detection frame.
	 */
	private InitialTick initialTick;
	private PanelUpdateListener listener;
	/**
	 * Init property ids still waiting for an INF reply; also read by the timer task's resync.
	 */
	private ArrayList<CommandId> initialiseProperties = new ArrayList<>();
	private DetectorModel model;
	private JDCommsManager comms;
	/**
	 * Android Handler bound to the Looper of the thread that constructs this object, so
	 * verifyInitialisation and the listener-release runnable run on that thread.
	 */
	private Handler handler = new Handler();
	private long initialisationTime = 0;
	private boolean initialised = false;
	/**
	 * Created on the first initialise() as a non-daemon timer thread and cancelled in destroy().
	 */
	private Timer commandTimeoutTimer = null;
	private CommandTimeoutTimerTask commandTimeoutHandler = new CommandTimeoutTimerTask();

	// Real-time monitoring of status frames (retained for debugging)
	long lastStatusTime = 0;
	long[] durationAverages = new long[1024/21];	// 48 averages
	int averagesIndex = 0;
	/**
	 * Ring of the last four intervals between live frames in ms; subsetIndex is the slot written
	 * next.
	 */
	long[] durationSubset = new long[4];
	int subsetIndex = 0;

	// Continuous monitoring
	private long lostPackets = 0;
	/**
	 * -1 means no previous tick is known, so the next frame is not compared against one.
	 */
	private int lastTick = -1;

	/**
	 * Builds a SET for the tone pitch; the int is narrowed to a byte, keeping only its low 8 bits,
	 * e.g. 300 becomes 44.
	 */
	public static MuppetCommand<?> generateDetectionToneFrame(int preset) {
		return new DetectionTonePitchFrame(Control.SET, (byte)preset);
	}

	/**
	 * SET frame for one backlight preset; enabled is sent as 1 or 0 and the other ints are
	 * narrowed to bytes.
	 */
	public static MuppetCommand<?> generateBacklightPresetsFrame(int presetNum, boolean enabled, int backlightBrightness, int ledBrightness) {
		return new BacklightPresetsFrame(Control.SET, (byte)presetNum, enabled?(byte)1:(byte)0, (byte)backlightBrightness, (byte)ledBrightness);
	}

	/**
	 * GET request for the stored values of a single preset.
	 */
	public static MuppetCommand<?> getBacklightPresetInfo(int presetNum) {
		return new BacklightPresetsFrame(Control.GET, (byte)presetNum);
	}

	public static MuppetCommand<?> getDetectionTonePresetInfo() {
		return new DetectionTonePitchFrame(Control.GET);
	}
	
	

	/**
	 * Only stores the listener, a fresh model and the comms singleton; nothing is registered or
	 * sent until initialise() is called.
	 */
	public PanelCommandHandler(PanelUpdateListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException("PanelUpdateListener cannot be null");
		}
		
		this.listener = listener;
		model = new DetectorModel();
		this.comms = JDCommsManager.getManager();				// get singleton
	}

	/**
	 * Restarts initialisation and may be called again: the timer is created only once, while the
	 * model, pending deadlines, elapsed time and property list are reset on each call. Registering
	 * before the GETs go out lets their replies reach onInputCommandReceived.
	 */
	public synchronized void initialise()
	{
		commandTimeoutHandler.reset();
		if(commandTimeoutTimer == null) {
			commandTimeoutTimer = new Timer("evvivan.comms.muppet.panelcommandhandler.timer", false);
			commandTimeoutTimer.schedule(commandTimeoutHandler, COMMAND_TIMEOUT_TIMER_PERIOD_MS, COMMAND_TIMEOUT_TIMER_PERIOD_MS);
		}
		
		model.reset();

		//Register for everything
		comms.registerListener(this, CommandId.values());

		initialisationTime = 0;
		initialised = false;
		initialiseProperties.clear();
		initialiseProperties.addAll(Arrays.asList(INITIALISE_COMMANDS));
		sendInitialiseCommands();
		// The first check comes one INITIALISE_CHECK_DURATION after the GETs, giving the device a
		// second to answer.
		handler.postDelayed(verifyInitialisation, INITIALISE_CHECK_DURATION);
	}

	/**
	 * Sends a GET for each id still in initialiseProperties, built from the class CommandId maps
	 * the id to. A reflection failure is printed and that id is skipped for this round but stays
	 * in the list, so the next round tries again.
	 */
	private synchronized void sendInitialiseCommands()
	{
		MuppetCommand<?> c;

		for (CommandId id : initialiseProperties)
		{
			try
			{
				c = CommandId.getClassForId(id).newInstance()
						.createWith(Control.GET);
				// Each send also records a deadline for the id and pushes the resync time 5 s
				// ahead.
				commandTimeoutHandler.sendCommandWithTimeout(c, COMMAND_TIMEOUT_MS);
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removing the callback stops a queued check from running after every property has answered;
	 * the listener receives the live model object the handler keeps updating.
	 */
	private void setInitialised()
	{
		initialised = true;
		handler.removeCallbacks(verifyInitialisation);
		if (listener != null)
		{
			listener.initialised(model);
		}
	}

	/**
	 * Unregisters from every command id so no further frames reach this handler before the
	 * listener is told of the failure.
	 */
	private void setInitialisationFailed()
	{
		handler.removeCallbacks(verifyInitialisation);

		//Unregister for everything
		comms.unregisterListener(this, CommandId.values());

		if (listener != null)
		{
			listener.error();
		}
	}

	/**
	 * Debug timing of live frames: the first call only records the time, later calls store the
	 * interval in the four-slot ring, and from the fourth interval on each call writes the mean of
	 * the last four into durationAverages. Example: intervals 10, 11, 11, 12 ms give
	 * (10+11+11+12)/4 = 11 by integer division. When all 48 averages are filled the index wraps to
	 * 0 and waits for the ring to reach its last slot again.
	 */
	private void logStatusFrame()
	{
		if(lastStatusTime == 0)
			lastStatusTime = System.currentTimeMillis();
		else {
			long time = System.currentTimeMillis();
			durationSubset[subsetIndex] = time - lastStatusTime;
			if(averagesIndex > 0) {
				durationAverages[averagesIndex] = (durationSubset[0] + durationSubset[1] + durationSubset[2] + durationSubset[3])/durationSubset.length;
				if (++averagesIndex == durationAverages.length) {
					StringBuilder builder = new StringBuilder();
					long ave = 0;
					for (long duration : durationAverages) {
						builder.append(duration+",");
						ave += duration;
					}
					averagesIndex = 0;
				}
			}
			else if (averagesIndex == 0 && subsetIndex == durationSubset.length-1) {
				durationAverages[averagesIndex] = (durationSubset[0] + durationSubset[1] + durationSubset[2] + durationSubset[3])/durationSubset.length;
				averagesIndex++;
			}

			if (++subsetIndex == durationSubset.length)
				subsetIndex = 0;

			lastStatusTime = time;
		}
	}

	/**
	 * Count of live-detection ticks skipped since the last reset, accumulated in
	 * onInputCommandReceived.
	 */
	public long getLostPackets() {
		return lostPackets;
	}

	/**
	 * Clearing lastTick too means the next frame starts a fresh comparison instead of counting the
	 * gap since the old tick.
	 */
	public void resetLostPackets() {
		lastTick = -1;
		lostPackets = 0;
	}
	
	/**
	 * Called by the comms manager for every registered id. Any received frame clears the pending
	 * deadline for its id, whatever its control type; frames without data are logged and go no
	 * further, so they never count towards initialisation.
	 */
	@Override
	public synchronized void onInputCommandReceived(CommandId id, MuppetCommand<?> command)
	{
		commandTimeoutHandler.removeFromTimeoutList(command.getCommandId());
		
		if (command.getData() == null)
		{
			Log.e(TAG, String.format("Received command %d with no data", id.id));
		}
		else
		{
			// Live detection frames are handled separately from the other commands
			if (id == CommandId.LIVE_DETECTION)
			{
				logStatusFrame();
				// The cast relies on the comms layer delivering a LiveDetectionFrame for this id.
				LiveDetectionFrame statusFrame = (LiveDetectionFrame) command;
				int tick = statusFrame.getTick();

				if (tick == 0)
					lastTick = -1;

				// Consecutive ticks add nothing, e.g. lastTick 5 followed by tick 6, and a gap adds
				// the ticks missed, e.g. 5 then 8 adds 2, or 254 then 1 adds 2 as ticks wrap after
				// 255. A tick of 0 clears lastTick first, so the jump back to 0 is not counted.
				if (lastTick >= 0)
					lostPackets += (tick - lastTick - 1) & 0xff;	// tickNumber - lastTickNumber - 1
				lastTick = tick;

				if (isTickTooOld(tick))
				{
					Log.i(TAG, "Tick is too old");
					return;
				}
				// Only the first frame after a TIME_SYNC sets the anchor; InitialTick ignores
				// later calls.
				if (initialTick != null)
				{
					initialTick.setTimestamp(tick, System.currentTimeMillis());
				}

				model.setTick(tick);

				// A frame reporting the same detection as the stored one stops here, after its
				// tick has been recorded, so LEDs and target are pushed only on change.
				if (statusFrame.isSameDetection(model.getLastDetection()))
				{
					return;
				}

				model.setLastDetection(statusFrame);

				// setLeds returns true only when either LED byte differs from the stored pair.
				if (model.setLeds(statusFrame.getGreenLedByte(), statusFrame.getRedLedByte()))
				{
					listener.updateLeds();
				}

				// The region code must be the exact name of a Region constant, as Region.valueOf
				// throws IllegalArgumentException for any other string; a null selection falls
				// back to AU.
				String regionCode = listener.getSelectedRegion();

				if (regionCode == null)
				{
					regionCode = "AU";
				}

				Region region = Region.valueOf(regionCode);
				float angle = statusFrame.getTargetAngle();
				int snr = statusFrame.getSNR();
				Status.TargetId targetId = statusFrame.getTargetId();
				ArrayList<Coin> matchingCoins;

				// No target gives an empty list without a coin lookup.
				if (targetId == Status.TargetId.None)
				{
					matchingCoins = new ArrayList<>();
				}
				else
				{
					matchingCoins = Coin.getCoinFromDetectionValues(region, snr, angle);
				}

				listener.updateTarget(targetId, statusFrame.getTargetDepth(), matchingCoins, snr, angle);
			}
			else
			{
				// Each reply copies its fields into the model; the casts depend on the id matching
				// the frame class. Every non-live frame, including ids not listed, is then passed
				// to listener.updateCommand.
				switch (id)
				{
				case BACKLIGHT_MODE:
					BacklightModeFrame backlightModeFrame = (BacklightModeFrame) command;
					model.backlightMode = backlightModeFrame.getBacklight();
					model.enabledBacklightModes = backlightModeFrame.getEnabledBacklightModes();
					model.validBacklightModes = backlightModeFrame.getValidBacklightModes();
					break;
				case DISCRIMINATION_MODE:
					DiscriminationModeFrame discriminationModeFrame = (DiscriminationModeFrame) command;
					model.discriminationMask = discriminationModeFrame.getDiscriminationMask();
					model.validDiscriminationMasks = discriminationModeFrame.getValidDiscriminationMasks();
					break;
					case TARGET_ANGLE:
						model.targetAngle = ((TargetAngleFrame)command).getTargetAngle();

						break;
				case TONE_PITCH:
					model.tonePitch = ((DetectionTonePitchFrame)command).getPitch();
					break;
				case OPERATING_MODE:
					OperatingModeFrame operatingModeFrame = (OperatingModeFrame) command;
					model.pinpointMode = operatingModeFrame.getOperatingMode();
					// Each operating-mode reply also requests the discrimination mode, with its
					// own deadline, so the mask in the model is re-read after every mode report.
					commandTimeoutHandler.sendCommandWithTimeout(new DiscriminationModeFrame(Control.GET), COMMAND_TIMEOUT_MS);
					break;
				case APP_SENSITIVITY:
					SensitivityFrame sensitivityFrame = (SensitivityFrame) command;
					model.sensitivity = sensitivityFrame.getSensitivity();
					model.maxSensitivity = sensitivityFrame.getMaxSensitivity();
					break;
				case APP_VOLUME:
					VolumeFrame volumeFrame = (VolumeFrame) command;
					model.volume = volumeFrame.getVolume();
					model.maxVolume = volumeFrame.getMaxVolume();
					break;
				case BATTERY_LEVEL:
					model.battery = ((BatteryLevelFrame) command).getBatteryLevel();
					break;
				case TIME_SYNC:
					int tick = ((TimeSyncFrame) command).getTick();
					// A new InitialTick with no timestamp replaces the old one, so the next live
					// frame re-anchors tick timing.
					initialTick = new InitialTick(tick);
					break;
					case PRODUCT_MODEL:
						model.productModel = ((ProductModelFrame)command).getProductModel();
						break;
				default:
					break;
				}

				listener.updateCommand(command);
			}

			// Live and other frames both reach this check, but only replies with Control.INF
			// remove a pending property; a reply for an id outside the list, or a second reply for
			// one already removed, changes nothing. The last removal calls setInitialised
			// directly, without waiting for the next handler check.
			if (!initialised)
			{
				if (command.getControl() == Control.INF)
				{
					if (initialiseProperties.contains(command.getCommandId()))
					{
						initialiseProperties.remove(id);

						if (initialiseProperties.isEmpty())
						{
							setInitialised();
						}
					}
				}
			}
		}
	}

	/**
	 * Logs the matched coin names separated by spaces, or NOT DETECTED for an empty list, together
	 * with the target, SNR and angle.
	 */
	private void logMatchingCoins(List<Coin> matchingCoins, int snr, float angle, Status.TargetId tgt)
	{
		String coinName = "NOT DETECTED";
		if (matchingCoins != null && matchingCoins.size() > 0)
		{
			coinName = "";
			for (Coin c : matchingCoins)
			{
				coinName += (c.name() + " ");
			}
		}
		Log.i(TAG, String.format("tgt:%s    snr :%d    angle: %f     COIN: %s [%d]", tgt.name(), snr, angle, coinName, matchingCoins.size()));
	}
	
	/**
	 * Applies a status value to the model only when it differs from the stored one and reports
	 * whether it did; a null model field counts as different. Nothing is sent to the device. Each
	 * cast requires status to be the type matching id, or a ClassCastException follows; ids not
	 * listed return false.
	 */
	public boolean panelUpdate(Status.StatusId id, Status.StatusValue status)
	{
		boolean update = false;

		switch (id)
		{
		case BACKLIGHT_MODE:
			update = !status.equals(model.backlightMode);
			if (update)
			{
				model.setBacklightMode((Status.Backlight) status);
			}
			break;
		case DISCRIMINATION_MASK:
			update = !status.equals(model.discriminationMask);
			if (update)
			{
				model.setDiscriminationMask((Status.Discrimination) status);
			}
			break;
		case PINPOINT_MODE:
			update = !status.equals(model.pinpointMode);
			if (update)
			{
				model.setPinpointMode((Status.PinpointMode) status);
			}
			break;
		case SENSITIVITY:
			update = !status.equals(model.sensitivity);
			if (update)
			{
				model.setSensitivity((Status.Sensitivity) status);
			}
			break;
		case VOLUME:
			update = !status.equals(model.volume);
			if (update)
			{
				model.setVolume((Status.Volume) status);
			}
			break;
		case TARGET_DEPTH:
			update = !status.equals(model.depth);
			if (update)
			{
				model.setDepth((Status.TargetDepth) status);
			}
			break;
		default:
			break;
		}

		return update;
	}

	/**
	 * Turns a panel button into a SET frame built from the model's next value and sends it with a
	 * timeout; when the model offers no next value (null) nothing is sent. The model itself is not
	 * changed here, only later through onInputCommandReceived or panelUpdate.
	 */
	public void handleInput(PullDownControlPanel.PanelButton button)
	{
		switch (button)
		{
		case BACKLIGHT_TOGGLE:
			Status.Backlight nextBacklightMode = model.getNextBacklightMode();
			if (nextBacklightMode != null)
			{
				commandTimeoutHandler.sendCommandWithTimeout(
						new BacklightModeFrame(Control.SET, (byte)nextBacklightMode.ordinal()), COMMAND_TIMEOUT_MS);
			}
			break;
		case DISCRIM_MASK:
			Status.Discrimination nextDiscrimination = model.getNextDiscriminationMask();
			if (nextDiscrimination != null)
			{
				commandTimeoutHandler.sendCommandWithTimeout(
						new DiscriminationModeFrame(Control.SET, (byte)model.getNextDiscriminationMask().ordinal()), COMMAND_TIMEOUT_MS);
			}
			break;
		// getNextPinpointMode always returns a mode, so this button always sends.
		case PINPOINT_MODE_TOGGLE:
			commandTimeoutHandler.sendCommandWithTimeout(
					new OperatingModeFrame(Control.SET, (byte)model.getNextPinpointMode().ordinal()),COMMAND_TIMEOUT_MS);
			break;
		case SENSITIVITY_UP:
		case SENSITIVITY_DOWN:
			// Both directions share one branch; e.g. sensitivity Two with max Five sends Three for
			// UP, while DOWN at Zero yields null and sends nothing.
			boolean sensitivityUp = button == PullDownControlPanel.PanelButton.SENSITIVITY_UP;
			Status.Sensitivity newSensitivity = model.getNextSensitivity(sensitivityUp);
			if (newSensitivity != null)
			{
				commandTimeoutHandler.sendCommandWithTimeout(
							new SensitivityFrame(Control.SET, newSensitivity.ordinal()), COMMAND_TIMEOUT_MS);
			}
			break;
		case VOLUME_UP:
		case VOLUME_DOWN:
			boolean volumeUp = button == PullDownControlPanel.PanelButton.VOLUME_UP;
			Status.Volume newVolume = model.getNextVolume(volumeUp);
			if (newVolume != null)
			{
				commandTimeoutHandler.sendCommandWithTimeout(
							new VolumeFrame(Control.SET, (byte) newVolume.ordinal()), COMMAND_TIMEOUT_MS);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the timeout timer, drops any pending initialisation check, clears and releases the
	 * model and unregisters from comms.
	 */
	public void destroy()
	{
		Log.i(TAG, "Destroy called");
		if (commandTimeoutTimer != null)
		{
			commandTimeoutTimer.cancel();
			commandTimeoutTimer.purge();
			commandTimeoutTimer = null;
		}

		if (handler != null)
		{
			handler.removeCallbacks(verifyInitialisation);
		}

		model.reset();
		model = null;

		comms.unregisterListener(this, CommandId.values());
		comms = null;

		// Release the listener once already queued callbacks have run
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener = null;
			}
		});
	}

	// Listener for panel updates
	public interface PanelUpdateListener
	{
		/**
		 * Region code for coin matching; it must name a Region constant, and null falls back to
		 * AU.
		 */
		public String getSelectedRegion();

		/**
		 * Called when every initialise property has had an INF reply, with the live model.
		 */
		public void initialised(DetectorModel model);

		/**
		 * Called only when a live frame changes either LED byte.
		 */
		public void updateLeds();

		/**
		 * Receives every non-live frame after its fields have been copied into the model.
		 */
		public void updateCommand(MuppetCommand<?> command);

		/**
		 * Called for each new live detection; coin is an empty list when the target is None.
		 */
		public void updateTarget(Status.TargetId target, Status.TargetDepth depth,
				ArrayList<Coin> coin, int snr, float angle);

		/**
		 * Called when initialisation passes the time limit, after listening has stopped.
		 */
		public void error();
	}

	/**
	 * Holds the last known device state. Its constructor and setters are private, so only
	 * PanelCommandHandler creates and changes it, while the UI reads it through the public
	 * getters. Most fields are null until the matching reply arrives, since reset() clears them.
	 */
	public static class DetectorModel
	{
		private static final String TAG = DetectorModel.class.getSimpleName();
		private Status.Discrimination discriminationMask;
		private List<Status.Discrimination> validDiscriminationMasks;
		private float targetAngle;
		private DetectionTonePitchFrame.TonePitch tonePitch;
		private LiveDetectionFrame lastDetection;
		private Status.ProductModel productModel;
		private Status.Volume volume, maxVolume;
		private Status.Sensitivity sensitivity, maxSensitivity;
		private Status.PinpointMode pinpointMode;
		private boolean blueToothEnabled;
		private Status.BatteryLevelIndicator battery;
		private Status.TargetDepth depth;
		private Status.Backlight backlightMode;
		private List<Status.Backlight> enabledBacklightModes;
		private List<Status.Backlight> validBacklightModes;
		private byte greenLeds;
		private byte redLeds;
		private int audioTone;
		private int audioVolume;
		private int tick;

		/**
		 * The defaults set here are overwritten by reset() at the end, so a new model starts with
		 * the same null fields as one reset by initialise(); the LED bytes and validBacklightModes
		 * keep the values set here.
		 */
		private DetectorModel()
		{
			greenLeds = 0;
			redLeds = 0;
			discriminationMask = Status.Discrimination.NON_FERROUS;
			validDiscriminationMasks = new ArrayList<Status.Discrimination>();
			productModel = Status.ProductModel.Standard;
			volume = Status.Volume.Zero;
			maxVolume = Status.Volume.Five;
			sensitivity = Status.Sensitivity.Three;
			maxSensitivity = Status.Sensitivity.Five;
			pinpointMode = Status.PinpointMode.Detection;
			blueToothEnabled = false;
			battery = null;
			depth = Status.TargetDepth.Medium;
			backlightMode = Status.Backlight.DAY_MODE;
			enabledBacklightModes = new ArrayList<Status.Backlight>();
			validBacklightModes = new ArrayList<Status.Backlight>();
			audioTone = 0;
			audioVolume = 0;
			tick = 0;

			reset();
		}

		public void reset()
		{
			discriminationMask = null;
			validDiscriminationMasks = null;
			productModel = null;
			volume = null;
			maxVolume = null;
			sensitivity = null;
			maxSensitivity = null;
			pinpointMode = null;
			blueToothEnabled = false;
			battery = null;
			depth = null;
			backlightMode = null;
			enabledBacklightModes = null;
			audioTone = 0;
			audioVolume = 0;
			tick = 0;
			targetAngle = 0.0f;
			tonePitch = null;
			lastDetection = null;
		}

		public int getTick()
		{
			return tick;
		}

		private void setTick(int tick)
		{
			this.tick = tick;
		}

		public Status.Discrimination getDiscriminationMask()
		{
			return discriminationMask;
		}

		public DetectionTonePitchFrame.TonePitch getTonePitch()
		{
			return tonePitch;
		}

		public Status.PinpointMode getPinpointMode()
		{
			return pinpointMode;
		}

		public boolean isPinpointModeEnabled()
		{
			return pinpointMode == Status.PinpointMode.Pinpoint;
		}

		private void setPinpointMode(Status.PinpointMode mode)
		{
			pinpointMode = mode;
		}

		/**
		 * Toggles: Pinpoint gives Detection, anything else, including null, gives Pinpoint.
		 */
		private Status.PinpointMode getNextPinpointMode()
		{
			return pinpointMode == Status.PinpointMode.Pinpoint ? Status.PinpointMode.Detection : Status.PinpointMode.Pinpoint;
		}

		public boolean isBlueToothEnabled()
		{
			return blueToothEnabled;
		}

		public Status.BatteryLevelIndicator getBatteryLevel()
		{
			return battery;
		}

		private void setBatteryLevel(Status.BatteryLevelIndicator level)
		{
			battery = level;
		}

		public Status.TargetDepth getDepth()
		{
			return depth;
		}

		private void setDepth(Status.TargetDepth depth)
		{
			this.depth = depth;
		}

		public float getTargetAngle() {
			return targetAngle;
		}

		/**
		 * Stores the pair only when it changed and reports that, so listener.updateLeds fires once
		 * per change.
		 */
		private boolean setLeds(byte green, byte red)
		{
			boolean changed;

			if (greenLeds == green && redLeds == red)
			{
				changed = false;
			}
			else
			{
				greenLeds = green;
				redLeds = red;
				changed = true;
			}

			return changed;
		}

		public byte getGreenLed()
		{
			return greenLeds;
		}

		public byte getRedLed()
		{
			return redLeds;
		}

		/**
		 * Synchronized on the model, as the last detection is read and replaced for each live
		 * frame.
		 */
		public synchronized LiveDetectionFrame getLastDetection() {
			return lastDetection;
		}

		public synchronized void setLastDetection(LiveDetectionFrame newDetection) {
			lastDetection = newDetection;
		}

		public Status.Volume getVolume()
		{
			return volume;
		}

		private void setVolume(Status.Volume volume)
		{
			this.volume = volume;
		}

		/**
		 * Requires maxVolume to have been set by a volume reply; after reset it is null.
		 */
		public int getMaxVolumeInt() {
			return maxVolume.ordinal();
		}

		public Status.Volume getMaxVolume()
		{
			return maxVolume;
		}

		/**
		 * Steps one enum position, using ordinals as levels within 0..maxVolume; null when the max
		 * is unknown or Zero, or when already at the bound. Example: volume Four, max Five: up
		 * gives Five, a second up gives null.
		 */
		private Status.Volume getNextVolume(boolean up)
		{
			Status.Volume nextVolume = null;

			if (maxVolume != null && maxVolume != Status.Volume.Zero)
			{
				if ((up && volume.ordinal() < maxVolume.ordinal()) || (!up && volume.ordinal() > 0))
				{
					nextVolume = Status.Volume.values()[(up ? volume.ordinal() + 1 : volume.ordinal() - 1)];
				}
			}

			return nextVolume;
		}

		public Status.Sensitivity getSensitivity()
		{
			return sensitivity;
		}

		private void setSensitivity(Status.Sensitivity sensitivity)
		{
			this.sensitivity = sensitivity;
		}

		public int getMaxSensitivityInt() {
			return maxSensitivity.ordinal();
		}

		public Status.Sensitivity getMaxSensitivity()
		{
			return maxSensitivity;
		}

		/**
		 * Same stepping rule as getNextVolume, bounded by maxSensitivity.
		 */
		private Status.Sensitivity getNextSensitivity(boolean up)
		{
			Status.Sensitivity nextSensitivity = null;

			if (maxSensitivity != null &&  maxSensitivity != Status.Sensitivity.Zero)
			{
				if ((up && sensitivity.ordinal() < maxSensitivity.ordinal()) || (!up && sensitivity.ordinal() > 0))
				{
					nextSensitivity = Status.Sensitivity.values()[(up ? sensitivity.ordinal() + 1 : sensitivity.ordinal() - 1)];
				}
			}

			return nextSensitivity;
		}

		public Status.Backlight getBacklightMode()
		{
			return backlightMode;
		}

		private void setBacklightMode(Status.Backlight backlightMode)
		{
			this.backlightMode = backlightMode;
		}

		public List<Status.Backlight> getEnabledBacklightModes()
		{
			return enabledBacklightModes;
		}

		public List<Status.Backlight> getValidBacklightModes()
		{
			return validBacklightModes;
		}

		/**
		 * Cycles through the device-reported enabled modes; indexOf gives -1 for a mode not in the
		 * list, so the result is then the first entry. Example: [A, B, C] with C current gives
		 * index 3, which wraps to A.
		 */
		private Status.Backlight getNextBacklightMode()
		{
			Status.Backlight nextBacklight = null;

			if (enabledBacklightModes != null && !enabledBacklightModes.isEmpty())
			{
				int nextIndex = enabledBacklightModes.indexOf(backlightMode) + 1;
				nextBacklight = nextIndex >= enabledBacklightModes.size() ? enabledBacklightModes.get(0) : enabledBacklightModes.get(nextIndex);
			}

			return nextBacklight;
		}

		private void setDiscriminationMask(Status.Discrimination discriminationMask)
		{
			this.discriminationMask = discriminationMask;
		}

		public List<Status.Discrimination> getValidDiscriminationMasks()
		{
			return validDiscriminationMasks;
		}

		/**
		 * Same cycling as getNextBacklightMode over the valid masks, e.g. a null current mask
		 * gives the first entry.
		 */
		private Status.Discrimination getNextDiscriminationMask()
		{
			Status.Discrimination next = null;

			if (validDiscriminationMasks != null && !validDiscriminationMasks.isEmpty())
			{
				int nextIndex = validDiscriminationMasks.indexOf(discriminationMask) + 1;
				next = nextIndex >= validDiscriminationMasks.size() ? validDiscriminationMasks.get(0) : validDiscriminationMasks.get(nextIndex);
			}

			return next;
		}

		public Status.ProductModel getProductModel()
		{
			return productModel;
		}

		/**
		 * Calls name() on backlightMode and discriminationMask, so both must have been received
		 * since the last reset.
		 */
		@Override
		public String toString()
		{
			String report =
						"STATUS:\n"
								+ "   batteryLevel        : " + battery
								+ "\n   depth               : " + depth
								+ "\n   backlightMode       : " + backlightMode.name()
								+ "\n   blueToothEnabled    : " + blueToothEnabled
								+ "\n   discrim mask        : " + discriminationMask.name()
								+ "   pinpointMode\t\t  : " + pinpointMode
								+ "\n   sensitivity         : " + sensitivity
								+ "\n   audio tone          : " + audioTone
								+ "\n   audio volume        : " + audioVolume
								+ "\n   tick                : " + tick
								+ "\n   volume              : " + volume;

			return report;
		}

	}

	/**
	 * Maps device ticks to wall-clock time from the tick reported by a TIME_SYNC reply, taking a
	 * fixed 10.75 ms between live frames.
	 */
	private class InitialTick
	{
		private final String TAG = InitialTick.class.getSimpleName();
		
		private final double STATUS_INTERVAL = 10.75;		// ms per tick
		/**
		 * Largest allowed lateness in ms, 40 tick intervals of 10.75 ms.
		 */
		private final int MAX_DELAY = 430;

		private final int tick;
		/**
		 * 0 means not yet anchored.
		 */
		private long timestamp;

		InitialTick(int startTick)
		{
			tick = startTick;
		}

		/**
		 * Anchors once: the first live frame's arrival time is projected back to the sync tick.
		 * Example: sync tick 10, frame tick 14 at 1000 ms gives 1000 - (int)(4 × 10.75) = 1000 -
		 * 43 = 957.
		 */
		private void setTimestamp(int statusTick, long timestamp)
		{
			if (this.timestamp == 0)
			{
				if (statusTick == tick)
				{
					this.timestamp = timestamp;
				}
				else
				{
					int tickDiff = statusTick - tick;
					this.timestamp = timestamp - (int) (tickDiff * STATUS_INTERVAL);
				}
			}
		}

		/**
		 * Predicts when a frame with this tick should arrive and calls it too old if now is more
		 * than MAX_DELAY past that; never too old before anchoring. Example: anchor 957, tick 20:
		 * 957 + (int)(10 × 10.75) = 957 + 107 = 1064, so at 1500 ms the lateness of 436 exceeds
		 * 430.
		 */
		private boolean isTooOld(int statusFrameTick)
		{
			boolean tooOld = false;

			if (timestamp != 0)
			{
				long currentTimestamp = System.currentTimeMillis();
				int tickDiff = statusFrameTick - tick;
				long expectingTimestamp = timestamp + (int) (tickDiff * STATUS_INTERVAL);
				tooOld = currentTimestamp - expectingTimestamp > MAX_DELAY;
			}

			return tooOld;
		}
	}

	// Tick age checking is disabled
	private boolean isTickTooOld(int tick)
	{
		return false;
	}

	/*
	 * Periodically checks for command timeouts and resynchronises the panel.
	 */
   class CommandTimeoutTimerTask extends TimerTask {
	   /**
	    * Wall-clock time at which the timer task re-sends outstanding initialise GETs; pushed 5 s
	    * ahead by each send and each reset.
	    */
	   private long resyncTime = 0;

	   /**
	    * One deadline per command id, so a second send for the same id replaces the earlier
	    * deadline. Guarded by its own monitor, as the timer thread and this handler's callers both
	    * touch it.
	    */
	   private final Map<CommandId, Long> waitingOnMuppetCommands = new HashMap<>();

	   public void reset()
	   {
		   resyncTime = System.currentTimeMillis() + MUPPET_RESYNC_MS;
		   
		   synchronized(waitingOnMuppetCommands) {
			   waitingOnMuppetCommands.clear();
		   }
	   }
	   
	   public void sendCommandWithTimeout(MuppetCommand<?> muppetCommand, long timeoutMs) {
		   Log.i(TAG, String.format("Send command %d with timeout %d", muppetCommand.getCommandId().id, timeoutMs));
			comms.sendCommand(muppetCommand);
			synchronized(waitingOnMuppetCommands) {
				waitingOnMuppetCommands.put(muppetCommand.getCommandId(), System.currentTimeMillis() + timeoutMs);
			}
			
			resyncTime = System.currentTimeMillis() + MUPPET_RESYNC_MS;
	   }
	   
		/**
		 * Removing an id that is not waiting does nothing.
		 */
		public void removeFromTimeoutList(CommandId muppetId) {
			synchronized (waitingOnMuppetCommands) {							
				 if (waitingOnMuppetCommands.containsKey(muppetId))
					 waitingOnMuppetCommands.remove(muppetId);
			}
		}


        /*
         * Executed each interval to check for command timeouts.
         * Commands that time out send a GET to 'sync' up muppet & panel.
         */
       @Override
       public void run() {
    	   // Runs on the timer thread every second. Each expired entry is removed and answered
    	   // with a fresh GET for the same id, sent directly without a new deadline, so an
    	   // unanswered resync GET is not retried by this map. If building the GET fails, the
    	   // entry stays and is tried again on the next run.
    	   synchronized(waitingOnMuppetCommands) {
    			for (Iterator<Map.Entry<CommandId, Long>> commandsIterator = waitingOnMuppetCommands.entrySet().iterator(); commandsIterator.hasNext();) {
    				
    				Map.Entry<CommandId, Long> commandEntry = commandsIterator.next();
    				
    				if (commandEntry.getValue() <= System.currentTimeMillis()) {
                        try {
                        	MuppetCommand<?> c = CommandId.getClassForId(commandEntry.getKey()).newInstance().createWith(Control.GET);
                        	commandsIterator.remove();        								
    						comms.sendCommand(c);
    						Log.e(TAG, String.format("Command %d timed out, sending GET to synchronise", commandEntry.getKey().id));				
                        } catch (InstantiationException e) {
    						e.printStackTrace();
    					} catch (IllegalAccessException e) {
    						e.printStackTrace();
    					}
    				}
    			}	   
    	   }
    	   // Fires only after 5 s without a sendCommandWithTimeout call; reset() clears all
    	   // deadlines, and sendInitialiseCommands sends GETs only for properties still in
    	   // initialiseProperties, which is empty once initialisation has completed.
    	   if(resyncTime <= System.currentTimeMillis())
    	   {
    		  Log.i(TAG, "Resynchronising panel MUPPET commands");
    		  reset();
    		  sendInitialiseCommands();
    	   }
       }    			

   }
}
