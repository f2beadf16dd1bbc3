/*
 * Screen for the Equalizer and BassBoost effects of the running MusicMachine: one vertical seek
 * bar per band, one bass boost bar, and a spinner of presets. onCreate enables both effects, then
 * builds the band bars, the bass bar and the spinner in that order. Spinner position 0 is "Manual"
 * and position p above 0 stands for preset p - 1, while the machine stores -1 for manual settings.
 * Moving a band by hand switches the spinner to manual; choosing a preset applies it and rebuilds
 * the bars so they show the new levels.
 */
package com.selvivik.damusicplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends Activity {

	Spinner spinnerEQ;
	private LinearLayout mLinearLayoutEQ;
	private Equalizer mEqualizer;
	// effects
	private BassBoost mBassBoost;
	private static final String TAG = "AudioFxDemo";

	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);

		setContentView(R.layout.activity_equalizer);
		// Configuración del ActionBar Personalizado
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Make sure that modifying the music volume in this activity always
		// modifies the right volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Both effects come from the shared machine and are switched on as soon as the screen
		// opens.
		mEqualizer = PlaybackService.getMusicMachineInstance().getEqualizer();
		mEqualizer.setEnabled(true);

		mBassBoost = PlaybackService.getMusicMachineInstance().getBassBoost();
		mBassBoost.setEnabled(true);

		mLinearLayoutEQ = (LinearLayout) findViewById(R.id.linearlayout_eq);
		mLinearLayoutEQ.setOrientation(LinearLayout.HORIZONTAL);

		// Get speaner elment from resources view
		spinnerEQ = (Spinner) findViewById(R.id.spinnerEq);

		setupEqualizerFxAndUI();
		setBassBoostUI();
		loadEqSpinner();

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Setup the seek bars for controling the equalizer. Do not call this until
	 * the mEqualizer has been initialized.
	 */
	private void setupEqualizerFxAndUI() {

		// The method runs again after each preset choice, so the old bars are removed first;
		// otherwise a second set of bands would be appended.
		mLinearLayoutEQ.removeAllViews();

		// Create one SeekBar for each band in the equalizer.
		short bands = mEqualizer.getNumberOfBands();

		// Band levels are in millibels, as range [min, max]; for example -1500 to 1500.
		final short minEQLevel = mEqualizer.getBandLevelRange()[0];
		short maxEQLevel = mEqualizer.getBandLevelRange()[1];

		for (short i = 0; i < bands; i++) {

			final short band = i;

			LayoutInflater inflater = LayoutInflater.from(this);

			LinearLayout seekBarElement = (LinearLayout) inflater.inflate(R.layout.eq_seekbar, mLinearLayoutEQ, false);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f);

			seekBarElement.setLayoutParams(params);

			TextView txtFrequency = (TextView) seekBarElement.findViewById(R.id.txt_eq_frecuency);
			// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000 becomes "60
			// Hz".
			txtFrequency.setText((mEqualizer.getCenterFreq(band) / 1000) + " Hz");

			TextView minDbTextView = (TextView) seekBarElement.findViewById(R.id.txt_eq_min);
			// Millibels divided by 100 give whole dB with integer truncation: -1500 shows "-15
			// dB".
			minDbTextView.setText((minEQLevel / 100) + " dB");

			TextView maxDbTextView = (TextView) seekBarElement.findViewById(R.id.txt_eq_max);
			maxDbTextView.setText((maxEQLevel / 100) + " dB");

			VerticalSeekBar bar = (VerticalSeekBar) seekBarElement.findViewById(R.id.seekbar_eq);
			// The bar runs from 0 to max - min, so progress is the level shifted up by -min; with
			// -1500..1500 the bar max is 3000.
			bar.setMax(maxEQLevel - minEQLevel);
			short bandLevel = mEqualizer.getBandLevel(band);
			// With a minimum of zero or below, abs(min) equals -min, so a level of 0 gives
			// progress 1500 in the example range.
			bar.setProgress(Math.abs(minEQLevel) + bandLevel);

			bar.setOnVerticalSeekBarChangueListener(new VerticalSeekBar.OnVerticalSeekBarChangueListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						// Reverse of the mapping above: progress 1800 with min -1500 gives level
						// 300 mB.
						short bandLevel = (short) (minEQLevel + progress);
						mEqualizer.setBandLevel(band, bandLevel);

						// A hand-made band level means no preset applies; the spinner listener
						// ignores position 0, so selecting "Manual" does not load any preset.
						PlaybackService.getMusicMachineInstance().setEqPreset((short) -1); // An user preset.
						// Entonces hay que poner el spinner de EQ para que
						// indique que está usando uno de usuario. La posición
						// 0 es "Manual"

						spinnerEQ.setSelection(0);

					} else {
						// For changes not made by the user, the stored preset follows the spinner:
						// position 3 stores 2 and "Manual" at 0 stores -1.
						PlaybackService.getMusicMachineInstance().setEqPreset(
								(short) (spinnerEQ.getSelectedItemPosition() - 1));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Nada que hacer
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Nada que hacer
				}
			});

			mLinearLayoutEQ.addView(seekBarElement);
		}

	}

	private void setBassBoostUI() {

		SeekBar seekBarBassBoost = (SeekBar) findViewById(R.id.seekbarBassBoost);

		// BassBoost strength runs from 0 to 1000 per mille.
		seekBarBassBoost.setMax(1000); // Máximo valor permitido por el API

		seekBarBassBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Nada que hacer
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Nada que hacer
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, including the setProgress below, is written to the effect.
				mBassBoost.setStrength((short) progress);
			}
		});

		// Set after the listener, so the current rounded strength is also written back once.
		seekBarBassBoost.setProgress(mBassBoost.getRoundedStrength());
	}

	/**
	 * Acomoda la posición del comboBox de presets del EQ.
	 */
	private void loadEqSpinner() {

		// Load profiles
		List<String> presets = new ArrayList<String>();

		short presetsNumber = mEqualizer.getNumberOfPresets();

		// "Manual" takes position 0, so preset i lands at spinner position i + 1.
		presets.add("Manual");

		for (short i = 0; i < presetsNumber; i++) {
			Log.d(TAG, "Preset Number : " + String.valueOf(i) + " - " + "Name : " + mEqualizer.getPresetName(i));
			presets.add(mEqualizer.getPresetName(i));
		}

		// Creating adapter for spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, presets);

		// Attaching data adapter to spinner
		spinnerEQ.setAdapter(adapter);

		short eqPreset = PlaybackService.getMusicMachineInstance().getEqPreset();

		Log.d(TAG, "Preset Eligido : " + String.valueOf(eqPreset));

		// Stored preset 2 selects position 3; -1 or any other negative value selects "Manual".
		if (eqPreset >= 0) {
			spinnerEQ.setSelection(eqPreset + 1);
		} else {
			spinnerEQ.setSelection(0);
		}
		spinnerEQ.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 leaves the bands as they are; any other position applies preset
				// position - 1, stores it on the machine, and rebuilds the bars because the preset
				// changed every band level.
				if (position > 0) {
					mEqualizer.usePreset((short) (position - 1));
					PlaybackService.getMusicMachineInstance().setEqPreset((short) (position - 1));
					setupEqualizerFxAndUI();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

}
