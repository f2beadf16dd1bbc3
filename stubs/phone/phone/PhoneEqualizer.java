/*
 * Stand-in for a phone's equalizer effect, as a Robolectric shadow of
 * android.media.audiofx.Equalizer: 5 bands with their centre frequencies, levels from -1500 to
 * 1500 millibels kept per band, and a few named presets that set the band levels.
 */
package phone;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * Answers Equalizer calls from fixed tables of five bands, one level range and four presets, where
 * the real Equalizer reads these from the device's audio effect engine.
 */
@Implements(Equalizer.class)
public class PhoneEqualizer extends ShadowAudioEffect {

	private static final int[] CENTER_FREQS = { 60000, 230000, 910000, 3600000, 14000000 };
	private static final String[] PRESET_NAMES = { "Normal", "Rock", "Jazz", "Pop" };
	private static final short[][] PRESET_LEVELS = { { 0, 0, 0, 0, 0 }, { 500, 300, -100, 300, 500 },
			{ 400, 200, -200, 200, 500 }, { -100, 200, 500, 100, -200 } };

	private short[] levels = new short[CENTER_FREQS.length];
	private short preset = -1;

	@Implementation
	protected short getNumberOfBands() {
		return (short) CENTER_FREQS.length;
	}

	@Implementation
	protected short[] getBandLevelRange() {
		return new short[] { -1500, 1500 };
	}

	@Implementation
	protected int getCenterFreq(short band) {
		return CENTER_FREQS[band];
	}

	@Implementation
	protected short getBandLevel(short band) {
		return levels[band];
	}

	@Implementation
	protected void setBandLevel(short band, short level) {
		levels[band] = level;
	}

	@Implementation
	protected short getNumberOfPresets() {
		return (short) PRESET_NAMES.length;
	}

	@Implementation
	protected String getPresetName(short preset) {
		return PRESET_NAMES[preset];
	}

	@Implementation
	protected void usePreset(short preset) {
		this.preset = preset;
		levels = PRESET_LEVELS[preset].clone();
	}

	@Implementation
	protected Equalizer.Settings getProperties() {
		Equalizer.Settings settings = new Equalizer.Settings();
		settings.curPreset = preset;
		settings.numBands = getNumberOfBands();
		settings.bandLevels = levels.clone();
		return settings;
	}
}
