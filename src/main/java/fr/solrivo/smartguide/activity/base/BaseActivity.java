package fr.solrivo.smartguide.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

public abstract class BaseActivity extends AppCompatActivity {

	private final String TAG = "BaseActivity";
	protected AppSession appSession;
	protected AppStructure appStructure;
	protected AppContent appContent;
	protected SMAAssetManager assetManager;
	protected int appSessionIdx = 0;
	protected LinearLayout navBar;
	protected ImageButton btnHome, btnAction;
	protected SwitchTitleView switchTitleView;
	protected Dialog dialog;
	protected boolean newActivityLaunched = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSession has to run before anything reads appSession, assetManager or the content
		// fields, so it stays directly after super.onCreate.
		initSession();
		
        // setStatusBarColor exists only from API 21. It also has no effect unless the window draws
        // the system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException if the configured value is not a
            // valid color string.
            window.setStatusBarColor(Color.parseColor(appSession.COLOR_STATUS_BAR));
        }
	}
	/**
	 * Method : onResume
	 * Description : redéfinition
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Clearing the flag on return lets startActivitySmartGuide launch again; without it, every
		// launch after the first would be ignored.
		if (newActivityLaunched)
			newActivityLaunched = false;
	}
	/**
	 * Method : initDesignNavBar
	 * Description : initialisation du design de la barre de navigation
	 * Return : void
	 */
	protected void initDesignNavBar ()
	{
		// BACKGROUND
		navBar = (LinearLayout) findViewById(R.id.toolbar);
		if (navBar != null)
		{
			// BACKGROUND_NAVBAR is either a color such as "#RRGGBB" or an image name. For an
			// image, the part before the first dot gets an orientation suffix, for example
			// "navbar.png" becomes "navbar_portrait.png" or "navbar_landscape.png".
			if (appSession.BACKGROUND_NAVBAR.startsWith("#"))
                navBar.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_NAVBAR));
			else {
				String filename = appSession.BACKGROUND_NAVBAR.split("\\.")[0];
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					filename += "_landscape.png";
				else
					filename += "_portrait.png";
				navBar.setBackground(assetManager.getDrawable(filename));
			}
		}
		
		// TITLE
		switchTitleView = (SwitchTitleView) findViewById(R.id.title);
		if (switchTitleView != null) {
			// These public fields are copied directly onto the title view, so they must be set
			// before the view uses them.
			switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
			switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
			switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
			switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
			switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
			switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
			switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
		}
	}
	/**
	 * Method : initBackNavBar
	 * Description : initialisation de l'action back de la barre de navigation
	 * Return : void
	 */
	protected void initBackNavBar ()
	{
		// initBackNavBar, initCrossNavBar and initBurgerNavBar all configure the same btn_home
		// view. Whichever runs last sets its icon, background and click action.
		btnHome = (ImageButton) findViewById(R.id.btn_home);
		if (btnHome != null) {
			btnHome.setVisibility(View.VISIBLE);
			btnHome.setBackground(assetManager.getStateListDrawable()
					.pressed(appSession.COLOR_TINT_SELECTED)
					.focused(appSession.COLOR_TINT_SELECTED)
					.selected(appSession.COLOR_TINT_SELECTED)
					.inverse("#00000000")
			);
			btnHome.setImageDrawable(assetManager.getDrawable("ic_back.png").filter(appSession.COLOR_TINT_ICON).density(5));
			btnHome.setScaleType(ScaleType.FIT_CENTER);
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
	/**
	 * Method : initCrossNavBar
	 * Description : initialisation de l'action close de la barre de navigation
	 * Return : void
	 */
	protected void initCrossNavBar ()
	{
		btnHome = (ImageButton) findViewById(R.id.btn_home);
		if (btnHome != null) {
			btnHome.setVisibility(View.VISIBLE);
			btnHome.setBackground(assetManager.getStateListDrawable()
					.pressed(appSession.COLOR_TINT_SELECTED)
					.focused(appSession.COLOR_TINT_SELECTED)
					.selected(appSession.COLOR_TINT_SELECTED)
					.inverse("#00000000")
			);
			btnHome.setImageDrawable(assetManager.getDrawable("ic_close.png").filter(appSession.COLOR_TINT_ICON).density(5));
			btnHome.setScaleType(ScaleType.FIT_CENTER);
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
	/**
	 * Method : initBurgerNavBar
	 * Description : initialisation de l'action open burger menu de la barre de navigation
	 * Return : void
	 */
	protected void initBurgerNavBar ()
	{
		btnHome = (ImageButton) findViewById(R.id.btn_home);
		if (btnHome != null) {
			btnHome.setVisibility(View.VISIBLE);
			btnHome.setBackground(assetManager.getStateListDrawable()
					.pressed(appSession.COLOR_TINT_SELECTED)
					.focused(appSession.COLOR_TINT_SELECTED)
					.selected(appSession.COLOR_TINT_SELECTED)
					.inverse(appSession.BACKGROUND_NAVBAR)
			);
			btnHome.setImageDrawable(assetManager.getDrawable("ic_burger.png").filter(appSession.COLOR_TINT_ICON).density(5));
			btnHome.setScaleType(ScaleType.FIT_CENTER);
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openBurgerMenu();
				}
			});
		}
	}

	/**
	 * Method : initActionButton
	 * Description : initialisation de l'action à droite de la barre de navigation
	 * Return : void
	 */
	protected void initActionButton (String iconPath, View.OnClickListener listener)
	{
		btnAction = (ImageButton) findViewById(R.id.btn_action);

		if (btnAction != null) {

			// Both iconPath and listener are needed to show the button. Otherwise only the image
			// is cleared and clicks are turned off, while visibility and background keep their
			// earlier state.
			if (iconPath != null && listener != null) {

				btnAction.setClickable(true);
				btnAction.setVisibility(View.VISIBLE);
				btnAction.setBackground(assetManager.getStateListDrawable()
						.pressed(appSession.COLOR_TINT_SELECTED)
						.focused(appSession.COLOR_TINT_SELECTED)
						.selected(appSession.COLOR_TINT_SELECTED)
						.inverse(appSession.BACKGROUND_NAVBAR)
				);
				btnAction.setImageDrawable(assetManager.getDrawable(iconPath).filter(appSession.COLOR_TINT_ICON).density(5));
				btnAction.setScaleType(ScaleType.FIT_CENTER);
				btnAction.setOnClickListener(listener);

			} else {
				btnAction.setImageDrawable(null);
				// This has to come after any earlier setOnClickListener, because setting a
				// listener makes the view clickable again.
				btnAction.setClickable(false);
			}
		}
	}

	/**
	 * Method : startNavBarAnimation
	 * Description : Lancer l'animation de l'apparition de la barre de navigation
	 * Return : void
	 */
	protected void startNavBarAnimation ()
	{
		navBar = (LinearLayout) findViewById(R.id.toolbar);
		if (navBar != null) {
			// The bar starts one window width to the right and slides back to 0.
			// closeNavBarAnimation runs the reverse.
			navBar.setTranslationX(Utils.getWindowsWidth(this));
			navBar.animate()
					.translationX(0)
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}

		btnHome = (ImageButton) findViewById(R.id.btn_home);
		if (btnHome != null) {
			btnHome.setAlpha(0f);
			btnHome.animate()
					.alpha(1f)
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}

		switchTitleView = (SwitchTitleView) findViewById(R.id.title);
		if (switchTitleView != null) {
			switchTitleView.setAlpha(0f);
			// The title starts 200 px to the right and fully transparent. It slides in and fades
			// in over the same duration as the bar.
			switchTitleView.setTranslationX(200f);
			switchTitleView.animate()
					.alpha(1f)
					.translationX(0f)
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}
	}
	/**
	 * Method : closeNavBarAnimation
	 * Description : Lancer l'animation de la fermeture de la barre de navigation
	 * Return : void
	 */
	protected void closeNavBarAnimation ()
	{
		navBar = (LinearLayout) findViewById(R.id.toolbar);
		if (navBar != null) {
			navBar.setTranslationX(0);
			navBar.animate()
					.translationX(Utils.getWindowsWidth(this))
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}
		// No starting alpha is forced here, so the fade begins from whatever alpha the button has
		// at that moment.
		btnHome = (ImageButton) findViewById(R.id.btn_home);
		if (btnHome != null) {
			btnHome.animate()
					.alpha(0f)
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}

		switchTitleView = (SwitchTitleView) findViewById(R.id.title);
		if (switchTitleView != null) {
			switchTitleView.animate()
					.alpha(0f)
					.translationX(200f)
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}
	}
	
	/**
	 * Method : fadeInNavBarAnimation
	 * Description : Lancer l'animation d'apparition par fondu de la barre de navigation
	 * Return : void
	 */
	protected void fadeInNavBarAnimation ()
	{
		navBar = (LinearLayout) findViewById(R.id.toolbar);
		if (navBar != null) {
			navBar.setAlpha(0f);
			navBar.animate()
					.alpha(1f)
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}
	}
	/**
	 * Method : fadeOutNavBarAnimation
	 * Description : Lancer l'animation de disparition par fondu de la barre de navigation
	 * Return : void
	 */
	protected void fadeOutNavBarAnimation ()
	{
		navBar = (LinearLayout) findViewById(R.id.toolbar);
		if (navBar != null) {
			navBar.setAlpha(1f);
			navBar.animate()
					.alpha(0f)
					.setDuration(getResources().getInteger(R.integer.animation_base_time))
					.start();
		}
	}
	/**
	 * Method : launchDialog1Button
	 * Description : Lancement d'un dialogue avec un bouton
	 * Param : {String} message correspond au message du dialogue
	 * Param : {String} libellé du bouton
	 * Param : {OnClickListener} OnClickListener du bouton
	 * Return : void
	 */
	protected void launchDialog1Button (String msg, String buttonlbl, View.OnClickListener listener)
	{
		// Each call replaces the dialog field. A dialog shown earlier is not dismissed here.
		dialog = new Dialog(this);

		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_1_button);
		// Touching outside does not close the dialog. It closes through back or through a button
		// listener, and the listeners must call dialog.dismiss() themselves because a click does
		// not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		
		// BACKGROUND
		LinearLayout backGround = (LinearLayout) dialog.findViewById(R.id.dialog_background);
		backGround.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

		// TEXT MESSAGE
		TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
		messageText.setText(msg);
		messageText.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
		messageText.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));
		
		// BUTTON
		Button leftButton = (Button) dialog.findViewById(R.id.dialog_button);
		// The button text is COLOR_DIALOG_BUTTON_TEXT normally and the selected color only while
		// the button is selected.
		leftButton.setOnClickListener(listener);
		leftButton.setText(buttonlbl);
		leftButton.setTextColor(assetManager.getStateListColor()
				.selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
				.inverse(appSession.COLOR_DIALOG_BUTTON_TEXT)
		);
		
		dialog.show();
	}
	/**
	 * Method : launchDialog2Buttons
	 * Description : Lancement d'un dialogue avec 2 boutons
	 * Param : {String} message correspond au message du dialogue
	 * Param : {String} libellé du bouton à gauche
	 * Param : {String} libellé du bouton à droite
	 * Param : {OnClickListener} OnClickListener du bouton à gauche
	 * Param : {OnClickListener} OnClickListener du bouton à droite
	 * Return : void
	 */
	protected void launchDialog2Buttons (String msg, String buttonlbl_left, String buttonlbl_right, View.OnClickListener listener_left, View.OnClickListener listener_right)
	{
		// Same build as launchDialog1Button, using the two-button layout. The left and right views
		// get their own label and listener.
		dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_2_buttons);
		dialog.setCanceledOnTouchOutside(false);

		// BACKGROUND
		LinearLayout backGround = (LinearLayout) dialog.findViewById(R.id.dialog_background);
		backGround.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

		// TEXT MESSAGE
		TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
		messageText.setText(msg);
		messageText.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
		messageText.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

		// LEFT BUTTON
		Button leftButton = (Button) dialog.findViewById(R.id.dialog_button_left);
		leftButton.setOnClickListener(listener_left);
		leftButton.setText(buttonlbl_left);
		leftButton.setTextColor(assetManager.getStateListColor()
				.selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
				.inverse(appSession.COLOR_DIALOG_BUTTON_TEXT)
		);
		
		// RIGHT BUTTON
		Button rightButton = (Button) dialog.findViewById(R.id.dialog_button_right);
		rightButton.setOnClickListener(listener_right);
		rightButton.setText(buttonlbl_right);
		rightButton.setTextColor(assetManager.getStateListColor()
				.selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
				.inverse(appSession.COLOR_DIALOG_BUTTON_TEXT)
		);
		
		dialog.show();
	}
	/**
	 * Method : launchDialog3Buttons
	 * Description : Lancement d'un dialogue avec 3 boutons
	 * Param : {String} message correspond au message du dialogue
	 * Param : {String} libellé du bouton à gauche
	 * Param : {String} libellé du bouton du milieu
	 * Param : {String} libellé du bouton à droite
	 * Param : {OnClickListener} OnClickListener du bouton à gauche
	 * Param : {OnClickListener} OnClickListener du bouton milieu
	 * Param : {OnClickListener} OnClickListener du bouton à droite
	 * Return : void
	 */
	protected void launchDialog3Buttons (String msg, String buttonlbl_left, String buttonlbl_center, String buttonlbl_right, View.OnClickListener listener_left, View.OnClickListener listener_center, View.OnClickListener listener_right)
	{
		// Same build as launchDialog1Button, using the three-button layout with left, center and
		// right views.
		dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_3_buttons);
		dialog.setCanceledOnTouchOutside(false);

		// BACKGROUND
		LinearLayout backGround = (LinearLayout) dialog.findViewById(R.id.dialog_background);
		backGround.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

		// TEXT MESSAGE
		TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
		messageText.setText(msg);
		messageText.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
		messageText.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));
		
		// LEFT BUTTON
		Button leftButton = (Button) dialog.findViewById(R.id.dialog_button_left);
		leftButton.setOnClickListener(listener_left);
		leftButton.setText(buttonlbl_left);
		leftButton.setTextColor(assetManager.getStateListColor()
				.selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
				.inverse(appSession.COLOR_DIALOG_BUTTON_TEXT)
		);
		
		// CENTER BUTTON
		Button centerButton = (Button) dialog.findViewById(R.id.dialog_button_center);
		centerButton.setOnClickListener(listener_center);
		centerButton.setText(buttonlbl_center);
		centerButton.setTextColor(assetManager.getStateListColor()
				.selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
				.inverse(appSession.COLOR_DIALOG_BUTTON_TEXT)
		);
		
		// RIGHT BUTTON
		Button rightButton = (Button) dialog.findViewById(R.id.dialog_button_right);
		rightButton.setOnClickListener(listener_right);
		rightButton.setText(buttonlbl_right);
		rightButton.setTextColor(assetManager.getStateListColor()
				.selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
				.inverse(appSession.COLOR_DIALOG_BUTTON_TEXT)
		);
		
		dialog.show();
	}
	/**
	 * Method : getCurrentNanoTime
	 * Description : Get time in NanoSeconde
	 * Return : long
	 */
	protected long getCurrentNanoTime ()
	{
		return System.nanoTime();
	}
	/**
	 * Method : openBurgerMenu
	 * Description : Ouverture du menu burger
	 * Return : void
	 */
	protected void openBurgerMenu ()
	{
		/* Do Nothing */
	}
	/**
	 * Method : initSession
	 * Description : initalisation the session AppSession of itinerary starting
	 * Return : void
	 */
	protected void initSession ()
	{
		Bundle bundle = getIntent().getExtras();
		// Without the extra the index stays 0, so an activity started without it uses the first
		// session.
		if (bundle != null && bundle.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX) != null) {
			appSessionIdx = (Integer) bundle.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX);
		}
		Log.e(TAG, "appSessionIdx " + appSessionIdx);

		appSession = MainApp.getSession(appSessionIdx);
		appStructure = appSession.appStructure;
		appContent = appSession.appContent;
		assetManager = appSession.assetManager;
	}
	/**
	 * Method : RString
	 * Description : helper to get string of resources
	 * Param : {int} id of string resource
	 * Return : Return string
	 */
	protected String RString (int idString)
	{
        // Returns null when the id exists but is not a string resource. An id that does not exist
        // makes getResourceTypeName throw Resources.NotFoundException.
        if (!getResources().getResourceTypeName(idString).equals("string"))
            return null;
	    return getResources().getString(idString);
	}
	/**
	 * Method : startActivitySmartGuide
	 * Description : starting activity in smart guide
	 * Param : {Class} class activity to start
	 * Param : {Bundle} lauching information
	 * Return : void
	 */
	protected void startActivitySmartGuide (Class intent, Bundle launchInfo)
	{
		// Keeps the caller on its own session index.
		startActivitySmartGuide(intent, launchInfo, appSessionIdx);
	}
	/**
	 * Method : startActivitySmartGuide
	 * Description : starting activity in smart guide
	 * Param : {Class} class activity to start
	 * Param : {Bundle} lauching information
	 * Param : {int} appSessionIdx
	 * Return : void
	 */
	protected void startActivitySmartGuide (Class intent, Bundle launchInfo, int appSessionIdx)
	{
		// The flag blocks a second launch, for example from a double tap, until onResume clears
		// it; every launch from this activity goes through here. launchInfo must not be null, and
		// the session index overwrites any value already stored under the same key.
		if (newActivityLaunched == false) {
			newActivityLaunched = true;
			
			Intent activity = new Intent(this, intent);
			launchInfo.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
			activity.putExtras(launchInfo);
			startActivity(activity);
			// Passing 0 for both animations turns off the system transition, so the activity's own
			// nav bar animations are the only visible motion.
			overridePendingTransition(0, 0);
		}
	}
	/**
	 * Method : startActivitySmartGuide
	 * Description : starting activity in smart guide
	 * Param : {String} className
	 * Param : {Bundle} lauching information
	 * Param : {int} appSessionIdx
	 * Return : void
	 */
	protected void startActivitySmartGuide (String className, Bundle launchInfo, int appSessionIdx)
	{
		try {
			Log.e(TAG, "startActivitySmartGuide : " + className);
			// className must be fully qualified. If it cannot be resolved, the stack trace is
			// printed and nothing is launched.
			Class activity = Class.forName(className);
			startActivitySmartGuide(activity, launchInfo, appSessionIdx);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Method : openSharePanel
	 * Description : opening applications to share item by accessing the share panel
	 * Param : {String} sharing message
	 * Return : void
	 */
	protected void openSharePanel (String msg)
	{
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		// Always shows the system chooser, titled with R.string.share, instead of opening a
		// default app.
		startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
	}
}
