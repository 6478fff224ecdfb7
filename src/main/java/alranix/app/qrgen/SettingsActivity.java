/*
 * Lets the user edit the QR code generation settings: size, margin, rotation, error correction,
 * barcode format, foreground and background colors, transparent background and logo. initViews
 * loads every value through QrHelper into fields and widgets, and the edits stay in memory until
 * the save menu item writes them all back. The color swatches share one lazily built dialog
 * holding a CFColorPicker, and selectedView decides which color its OK button updates. The logo
 * comes either from a built-in icon grid dialog or from an image picked through ACTION_GET_CONTENT
 * and saved to QrHelper.localImagePath. logoPath is the shared state that decides whether save
 * stores that image path or an icon id.
 */
package alranix.app.qrgen;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import alranix.app.adapter.IconAdapter;
import alranix.app.qrcode.QrHelper;
import alranix.app.view.CFColorPicker;

import java.io.IOException;
import java.io.InputStream;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
	CFColorPicker colorPicker;

	CheckBox transparentCheck;

	View foregroundView, backgroundView;

	View selectedView;
	/** 在SeekBar的变动监听中使用 */
	TextView sizeLabel, marginLabel;

	SeekBar sizeSeekBar, marginSeekBar;

	Spinner correctionSpinner, formatSpinner, rotateSpinner;

	int margin, size, foregroundColor, backgroundColor;

	ImageView logoView;

	RecyclerView iconRecycler;

	AlertDialog iconDialog, colorDialog;

	IconAdapter iconAdapter;

	SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			if (seekBar == sizeSeekBar) {
				// The size bar's progress is offset by 100, so progress 0 means 100 px and
				// progress 150 means 250 px. initSeekBars subtracts the same 100 when it restores
				// the bar.
				size = progress + 100;
				sizeLabel.setText(String.format(getString(R.string.size_px), size));
			} else {
				// Only the size and margin bars use this listener, so any other bar is the margin
				// bar, and its progress is the margin unchanged.
				margin = progress;
				marginLabel.setText(String.format(getString(R.string.size_px), margin));
			}
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
		}
	};
	/**
	 * Holds the imported image's path, or null once an icon is chosen; on save, null makes the
	 * stored icon id the logo.
	 */
	String logoPath;

	/** 显示拾色对话框 */
	private void showColorDialog(final int titleRes) {
		// The dialog and picker are built once and reused for both swatches. Which color changes
		// is decided by selectedView when OK is pressed, not when the dialog is built.
		if (colorDialog == null) {
			colorPicker = new CFColorPicker(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(colorPicker);
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					selectedView.setBackgroundColor(colorPicker.getColor());
					if (selectedView == backgroundView) {
						backgroundColor = colorPicker.getColor();
					} else {
						foregroundColor = colorPicker.getColor();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			colorDialog = builder.create();
		}
		colorDialog.setTitle(titleRes);
		colorDialog.show();
	}

	private void initViews() {
		setupActionBar();
		// initSeekBars must run first, because it sets size and margin, which the label texts
		// below format.
		initSeekBars();
		initSpinners();

		foregroundView = findViewById(R.id.v_foreground);
		backgroundView = findViewById(R.id.v_background);
		sizeLabel = (TextView) findViewById(R.id.tv_size);
		marginLabel = (TextView) findViewById(R.id.tv_margin);
		transparentCheck = (CheckBox) findViewById(R.id.checkBox);

		foregroundColor = QrHelper.getForegroundColor(this);
		backgroundColor = QrHelper.getBackgroundColor(this);
		foregroundView.setBackgroundColor(foregroundColor);

		// With transparency on, the swatch shows a placeholder drawable, but backgroundColor is
		// still loaded above so that unchecking the box can restore the real color.
		if (QrHelper.isTransparent(this)) {
			transparentCheck.setChecked(QrHelper.isTransparent(this));
			backgroundView.setBackgroundResource(R.drawable.ic_none_background_24dp);
		} else {
			backgroundView.setBackgroundColor(backgroundColor);
		}
		sizeLabel.setText(String.format(getString(R.string.size_px), size));
		marginLabel.setText(String.format(getString(R.string.size_px), margin));

		findViewById(R.id.ll_foreground).setOnClickListener(this);
		findViewById(R.id.ll_background).setOnClickListener(this);

		transparentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					backgroundView.setBackgroundResource(R.drawable.ic_none_background_24dp);
				} else {
					backgroundView.setBackgroundColor(backgroundColor);
				}
			}
		});

		logoView = (ImageView) findViewById(R.id.v_logo);
		logoPath = QrHelper.getLogoUri(this);
		// A null or empty stored URI means a built-in icon resource is shown. Otherwise the image
		// is loaded only when the storage permission check passes, and the preview keeps its
		// layout default if it fails.
		if (TextUtils.isEmpty(logoPath)) {
			logoView.setImageResource(QrHelper.getLogoId(this));
		} else {
			if (QrHelper.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				logoView.setImageURI(Uri.parse(logoPath));
			}
		}

		findViewById(R.id.btn_import).setOnClickListener(this);
		findViewById(R.id.btn_select).setOnClickListener(this);
	}

	private void initSeekBars() {
		sizeSeekBar = (SeekBar) findViewById(R.id.sb_size);
		marginSeekBar = (SeekBar) findViewById(R.id.sb_margin);

		size = QrHelper.getSize(this);
		margin = QrHelper.getMargin(this);
		sizeSeekBar.setProgress(size - 100);
		marginSeekBar.setProgress(margin);

		// The listeners are attached only after setProgress, so the programmatic progress change
		// doesn't reach them while sizeLabel and marginLabel are still unset.
		sizeSeekBar.setOnSeekBarChangeListener(progressListener);
		marginSeekBar.setOnSeekBarChangeListener(progressListener);
	}

	private void initSpinners() {
		correctionSpinner = (Spinner) findViewById(R.id.sp_correction);
		ArrayAdapter<CharSequence> correctionAdapter = ArrayAdapter.createFromResource(this, R.array.array_error_correction, android.R.layout.simple_spinner_item);
		correctionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		correctionSpinner.setAdapter(correctionAdapter);
		// The stored value is the spinner position itself, and save writes getSelectedItemPosition
		// back, so the values kept are indices into the array resources.
		correctionSpinner.setSelection(QrHelper.getErrorCorrection(this));

		formatSpinner = (Spinner) findViewById(R.id.sp_format);
		ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter.createFromResource(this, R.array.array_format, android.R.layout.simple_spinner_item);
		formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		formatSpinner.setAdapter(formatAdapter);
		formatSpinner.setSelection(QrHelper.getBarcodeFormat(this));

		rotateSpinner = (Spinner) findViewById(R.id.sp_rotate);
		ArrayAdapter<CharSequence> angleAdapter = ArrayAdapter.createFromResource(this, R.array.array_angle, android.R.layout.simple_spinner_item);
		angleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rotateSpinner.setAdapter(angleAdapter);
		rotateSpinner.setSelection(QrHelper.getAngle(this));
	}

	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// onActivityResult doesn't check this request code; any RESULT_OK result is treated as a
		// picked image.
		startActivityForResult(intent, 1);
	}

	/** 初始化图标选择器 */
	private void initIconGrid() {
		iconRecycler = new RecyclerView(this);
		iconRecycler.setLayoutManager(new GridLayoutManager(this, 4));
		iconRecycler.setItemAnimator(new DefaultItemAnimator());
		iconAdapter = new IconAdapter(App.iconResIds);
		// Preselects the grid cell whose resource id matches the stored logo. If none matches, the
		// adapter keeps its own default selection.
		int iconId = QrHelper.getLogoId(this);
		for (int i = 0, size = App.iconResIds.length; i < size; i++) {
			if (App.iconResIds[i] == iconId) {
				iconAdapter.setSelectedPosition(i);
				break;
			}
		}
		iconRecycler.setAdapter(iconAdapter);
	}

	/** 显示图标选择器对话框 */
	private void showIconDialog() {
		// The grid and adapter are created on first use and kept, so the selection survives
		// reopening. iconAdapter stays null until this dialog has been shown once, which save
		// checks.
		if (iconDialog == null) {
			initIconGrid();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.icon_common);
			builder.setView(iconRecycler);
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					int id = App.iconResIds[iconAdapter.getSelectedPosition()];
					logoView.setImageResource(id);
					// Clearing logoPath marks the icon as the current logo choice.
					logoPath = null;
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			iconDialog = builder.create();
		}
		iconDialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver contentResolver = getContentResolver();
			// Opens the returned content URI, decodes it and shows the bitmap. logoPath switches
			// to the local copy only if saveBitmap succeeds; otherwise it keeps its previous
			// value.
			try (InputStream in = contentResolver.openInputStream(uri)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				logoView.setImageBitmap(bitmap);
				if (QrHelper.saveBitmap(QrHelper.localImagePath, bitmap)) {
					logoPath = QrHelper.localImagePath;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.ll_foreground) {
			// showColorDialog must run before colorPicker.setColor, because the first call is what
			// creates colorPicker. selectedView is read only when OK is tapped, so setting it
			// after show is enough.
			showColorDialog(R.string.settings_color_foreground);
			selectedView = foregroundView;
			colorPicker.setColor(foregroundColor);
		} else if (v.getId() == R.id.ll_background) {
			// While the background is transparent, tapping its swatch does nothing.
			if (!transparentCheck.isChecked()) {
				showColorDialog(R.string.settings_color_background);
				selectedView = backgroundView;
				colorPicker.setColor(backgroundColor);
			}
		} else if (v.getId() == R.id.btn_import) {
			// The call is passed request code 1. When it returns false, a grant reported to
			// onRequestPermissionsResult with code 1 opens the picker instead.
			if (QrHelper.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 1)) {
				pickImage();
			}
		} else if (v.getId() == R.id.btn_select) {
			showIconDialog();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.top_menu_setting, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Saving writes every field and widget value, sets result 1 for the caller and leaves the
		// screen open. Any other item, including the home/up button, finishes the activity without
		// saving.
		if (item.getItemId() == R.id.navigation_top_save) {
			QrHelper.setSize(this, size);
			QrHelper.setMargin(this, margin);
			QrHelper.setAngle(this, rotateSpinner.getSelectedItemPosition());
			QrHelper.setErrorCorrection(this, correctionSpinner.getSelectedItemPosition());
			QrHelper.setBarcodeFormat(this, formatSpinner.getSelectedItemPosition());
			QrHelper.setBackgroundColor(this, backgroundColor);
			QrHelper.setForegroundColor(this, foregroundColor);
			QrHelper.setTransparentBackground(this, transparentCheck.isChecked());
			QrHelper.setLogoUri(this, logoPath);
			// An icon id is stored only when no image path is active and the icon dialog has been
			// opened at least once.
			if (logoPath == null && iconAdapter != null) {
				QrHelper.setLogoId(this, App.iconResIds[iconAdapter.getSelectedPosition()]);
			}
			if (QrHelper.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				QrHelper.showToast(this, R.string.tip_paras_saved);
			}
			setResult(1);

		} else {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pickImage();
			} else {
				QrHelper.showLongToast(this, R.string.tip_access_sdcard_denied);
			}
		}
	}

	static {
		// Runs once when the class loads, before any instance inflates a layout, so vector
		// drawables such as the transparent placeholder can be loaded from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
}
