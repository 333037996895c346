/*
 * Decides at startup whether to open a locally installed guide package or offer the user a
 * download from the server. The package list is requested from appDescription.two_steps_url
 * through packageManager, with this activity passed as the okhttp callback, and onFailure and
 * onResponse move their work onto the UI thread. onResponse parses the list, picks a remote
 * package by the app's fixed language or by the phone or saved language, and compares its unique
 * id with the first local package. The outcome is opening the local package, or a chain of
 * language, confirmation and download dialogs. When the download dialog reports back through
 * onFinishTask, the downloaded id is passed to deleteAllPackages, the local package is started as
 * session 1, and the chosen language is written to shared preferences.
 */
package fr.solrivo.smartguide.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.config.PackageDescription;
import fr.solrivo.smartguide.data.config.PackageDescriptionList;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.utils.DialogDownload;
import fr.solrivo.smartguide.utils.DialogDownloadListener;
import fr.solrivo.smartguide.utils.LanguageUtils;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements okhttp3.Callback so it can be handed to packageManager.startGETRequest, and
 * DialogDownloadListener so DialogDownload can call onFinishTask on it.
 */
public class TwoStepsPackageActivity extends BaseActivity implements okhttp3.Callback, DialogDownloadListener
{
    private String TAG = "TwoStepsPackageActivity";

    /**
     * Holds this activity so anonymous Runnables and click listeners can pass it as the request
     * callback, since inside them this would be the anonymous object.
     */
    protected TwoStepsPackageActivity context;
    protected DialogDownload dialogDownload;
    protected ImageView backgroundView;
    protected AppDescription appDescription;
    protected SMAPackageManager packageManager;
    protected ClassStyleDescription classStyleDescription;

    /**
     * Replaced on every parsed response and null when the body cannot be parsed into a
     * PackageDescriptionList.
     */
    protected PackageDescriptionList remotePackageDescriptionList;
    /**
     * Unique id of the first local package, or null when none exists; it is only assigned in
     * onResponse and never reset to null there.
     */
    protected String localPackage;
    /**
     * Used as the fallback when the preferences hold no saved language, and as the value saved in
     * onFinishTask.
     */
    protected String remotePackageLanguage = "fr";
    
    protected String SHARED_LANGUAGE_KEY = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        // Every later read of the app description also goes through the first session, so that
        // session must already exist when this activity starts.
        appDescription = MainApp.appSessionList.get(0).appDescription;

        setContentView(R.layout.activity_two_steps);
        
        // Must follow setContentView, because initDesign looks up views from that layout.
        initDesign(this.getClass().getName());

    	Log.e(TAG, "url 2 steps : " + appDescription.two_steps_url);

        // Set before init2Steps, which uses it right away.
        packageManager = SMAPackageManager.getInstance(this);
        
        init2Steps();
    }
    
    protected void initDesign(String className)
    {
        backgroundView = ((ImageView) findViewById(R.id.background));
        backgroundView.setImageDrawable(assetManager.getDrawable(appStructure.backgroundSplash));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // May be null; a null value is only skipped for logging and nothing else here depends on
        // it.
        classStyleDescription = appStructure.getClassStyleDescription(className);
        
        if(classStyleDescription != null)
        {
            Log.e(TAG, "classStyleDescription : " + classStyleDescription.toString());
        }
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// With no local package, the same request is sent again with this activity as the
            	// callback, so a repeated failure lands here once more.
            	List<String> localPackages = packageManager.packageList();
	        	if(localPackages.size() > 0)
	        	{
	        	    startLocalApp();
	        	}
	        	else
	        	{
	        	    packageManager.startGETRequest(appDescription.two_steps_url, context);
	        	}
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        // The whole body is read on the callback thread, before switching to the UI thread.
        final String result = response.body().string();

        Log.e(TAG, "response : " + result);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                remotePackageDescriptionList = (PackageDescriptionList) Utils.parseJsonString(result, PackageDescriptionList.class);
                
                List<String> localPackages = packageManager.packageList();

                if(localPackages.size() > 0)
                {
                    // Only the first entry of the local list is compared against the server's
                    // package.
                    localPackage = localPackages.get(0);
                }

                // Si le package contient des élements et que ces éléments ne sont pas vides
                if(remotePackageDescriptionList != null && remotePackageDescriptionList.packages != null && remotePackageDescriptionList.packages.size() > 0)
                {
                	PackageDescription remotePackage;
                	
                	// Si l'application est monolingue
                	if(!isMultiLanguagePackage())
                	{
                		// A single-language app always looks up the package for the language fixed
                		// in its app description.
                		remotePackage = remotePackageDescriptionList.getLanguagePackage(getLocalAppLanguage());
                	}
                	// Si l'application est multilingue
                	else
                	{
                		// On commence par récupérer le package correspondant à la lamgue définie dans le téléphone
                		remotePackage = remotePackageDescriptionList.getLanguagePackage(LanguageUtils.getAppLanguage(getApplicationContext()));
                		
                		// Si on n'a pas de package local et qu'il existe un package dans la langue du téléphone,
                		// on propose à l'utilisateur de télécharger ce package
                		if(localPackage == null && remotePackage != null)
                		{
                    		startDialogPhoneLanguage(remotePackageDescriptionList);
                    		return;
                		}
                		// Sinon, on récupère le package de la langue enregistrée
                		else
                		{
                    		// Reached when a local package exists or the phone language has no
                    		// package; the saved language defaults to "fr". For example, with
                    		// phone language "en", remote packages "fr" and "de" and nothing
                    		// installed, the phone lookup returns null, the "fr" lookup succeeds,
                    		// and the language list opens.
                    		remotePackage = remotePackageDescriptionList.getLanguagePackage(getRemotePackageLanguage());
                    		
                    		// Si on n'a pas de package local,
                    		// on propose à l'utilisateur de choisir une des langues disponibles
                    		if(localPackage == null && remotePackage != null)
                    		{
                        		// With no local package, both this branch and the next one open
                        		// the language list, whether or not the saved language matched.
                        		startDialogLanguage(remotePackageDescriptionList);
                        		return;
                    		}
                    		// Si on n'a ni package local ni package de la langue enregistrée,
                    		// on propose à l'utilisateur de choisir une des langues disponibles
                    		else if(localPackage == null && remotePackage == null)
                    		{
                        		startDialogLanguage(remotePackageDescriptionList);
                        		return;
                    		}
                		}
                	}

                    // Si on a des packages locaux
                    if(localPackages.size() > 0)
                    {
                        // Si le serveur n'a pas de package dans cette langue,
                        // ou si le package local existe encore sur le serveur
                        if(remotePackage == null || remotePackage.package_unique_id.equals(localPackage))
                        {
                            startLocalApp();
                        }
                        // Sinon, on propose à l'utilisateur de télécharger un package
                        else
                        {
                        	// Integer division truncates to whole megabytes, so a size of
                        	// "2500000" shows as 2 and anything under 1000000 shows as 0.
                        	int fileSize = Integer.parseInt(remotePackage.package_filesize)/1000000;
                        	// false selects the two-button dialog, whose cancel button opens the
                        	// local package instead of downloading.
                        	startDialogConfirmation(getString(R.string.download_updated_package) + "\n\n" + fileSize + "Mo", false, remotePackage.package_url, remotePackage.package_unique_id);
                        }
                    }
                    // Si on n'a pas de package local, on propose à l'utilisateur de télécharger un package
                    // s'il y en a un dans la langue de l'application
                    else if(remotePackage != null)
                    {
                    	int fileSize = Integer.parseInt(remotePackage.package_filesize)/1000000;
                    	// true selects the single-button dialog, because there is no local package
                    	// to fall back to.
                    	startDialogConfirmation(getString(R.string.download_new_package) + "\n\n" + fileSize + "Mo", true, remotePackage.package_url, remotePackage.package_unique_id);
                    }
                }
                // Réponse en erreur, vide ou illisible : on ouvre le package local s'il y en a un
                else
                {
                    // startLocalApp does nothing when there are no local packages, so in that case
                    // the activity stays open with no dialog.
                    startLocalApp();
                }
            }
        });
    }

    @Override
    public void onFinishTask(String folderName)
    {
        // Keeps the last path segment, so "folder/abc123" gives "abc123"; a trailing "/" still
        // yields "abc123", because String.split drops trailing empty strings.
        String packageUniqueID = folderName.split("/")[folderName.split("/").length - 1];
        
        // Runs before startLocalApp, which opens whichever package is first in the list
        // afterwards.
        packageManager.deleteAllPackages(packageUniqueID);
        startLocalApp();

        // Still runs after startLocalApp, because finish() does not return from this method; it
        // saves the language set by one of the language dialogs, or the current value of the
        // field.
        setRemotePackageLanguage(remotePackageLanguage);
    }
    
    protected boolean isMultiLanguagePackage()
    {
    	// Re-reads the first session on each call, which also refreshes the appDescription field.
    	appDescription = MainApp.appSessionList.get(0).appDescription;
    	// "n/a" : aucune langue fixée, l'application est multilingue
    	return appDescription.getLanguage().equals("n/a");
    }
    
    protected String getLocalAppLanguage()
    {
    	appDescription = MainApp.appSessionList.get(0).appDescription;
    	return appDescription.getLanguage();
    }
    
    protected String getRemotePackageLanguage()
    {
    	// Initialised with this activity before each read.
    	SharedPref.init(this);

    	// When the key is absent, the current field value is returned, which is "fr" until
    	// something else is saved.
    	remotePackageLanguage = SharedPref.read(SHARED_LANGUAGE_KEY, remotePackageLanguage);
    	
    	return remotePackageLanguage;
    }
    
    protected void setRemotePackageLanguage(String lang)
    {
    	SharedPref.init(this);
    	
    	remotePackageLanguage = lang;
    	
    	SharedPref.write(SHARED_LANGUAGE_KEY, remotePackageLanguage);
    }
    
    protected void startDialogLanguage(final PackageDescriptionList packageDescriptionList)
    {
        List<SMADataView> dataViews = new ArrayList<>();
        
        // Builds one row per remote package, titled with that package's language.
        for (PackageDescription packageDescription : packageDescriptionList.packages)
        {
            SMADataView dataView = new SMADataView(R.layout.list_row_menu);
            dataView.setId(packageDescription.package_id);
            dataView.setTitle(packageDescription.getLanguage());
            dataViews.add(dataView);
        }
        
    	// Touching outside the dialog does not close it, so the user has to pick a row to go on.
    	SMADialog smaDialog = new SMADialog(this).cancelableOnTouchOutside(false);

    	smaDialog.setCustomlayout(R.layout.dialog_language_choice, new SMADialogListener()
		{
			@Override
			public void onCreate(final Dialog dialog)
			{
				SMAListView listChosenLanguage = (SMAListView) dialog.findViewById(R.id.list);
				listChosenLanguage.initData(1, dataViews, new SMAListListener()
				{
					@Override
					public void onBindViewHolder(View row, final SMADataView smaDataView)
					{
						TextView textView = (TextView) row.findViewById(R.id.row_title);
						
						// Shows the string resource looked up by the language title when one
						// exists, and the raw title otherwise.
						if(Utils.getString(getApplication(), smaDataView.getTitle()) != null)
                        {
						    textView.setText(Utils.getString(getApplication(), smaDataView.getTitle()));
                        }
                        else
                        {
                            textView.setText(smaDataView.getTitle());
                        }
						
						row.setBackground(assetManager.getStateListDrawable()
                                                      .pressed("#cccccc")
                                                      .focused("#cccccc")
                                                      .inverse("#ffffff"));

						row.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View row)
							{
								// The language is saved first and then read back, so the lookup
								// below uses exactly the title of the tapped row.
								LanguageUtils.changeAppLanguage(getApplicationContext(), smaDataView.getTitle());
								setRemotePackageLanguage(smaDataView.getTitle());
								PackageDescription remotePackage = packageDescriptionList.getLanguagePackage(getRemotePackageLanguage());
								int fileSize = Integer.parseInt(remotePackage.package_filesize)/1000000;
								// Uses the two-button confirmation, whose cancel button either
								// opens a local package or requests the list again.
								startDialogConfirmation(getString(R.string.download_new_package) + "\n\n" + fileSize + "Mo", false, remotePackage.package_url, remotePackage.package_unique_id);
								dialog.cancel();
							}
						});
					}
				});
			}
		}).show();
    }
    
    protected void startDialogPhoneLanguage(final PackageDescriptionList packageDescriptionList)
    {
    	SMADialog smaDialog = new SMADialog(this).cancelableOnTouchOutside(false);

    	smaDialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener()
		{
			@Override
			public void onCreate(final Dialog dialog)
			{
				TextView textViewDialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
				// The message contains the display string for the phone's current app language.
				textViewDialogMessage.setText(String.format(getString(R.string.dialog_title_language_phone_proposition), Utils.getString(getApplication(), LanguageUtils.getAppLanguage(getApplication()))));
				
				Button buttonCancel = (Button) dialog.findViewById(R.id.dialog_button_left);
				buttonCancel.setText(getString(R.string.dialog_title_language_phone_proposition_fail));
				buttonCancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Declining falls back to the full list of available languages.
						startDialogLanguage(packageDescriptionList);
		    			dialog.cancel();			
					}
				});

				Button buttonOk = (Button) dialog.findViewById(R.id.dialog_button_right);
				buttonOk.setText(getString(R.string.dialog_title_language_phone_proposition_success));
				buttonOk.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Looks up the phone language again at click time; if nothing matches, the
						// dialog just closes.
						PackageDescription remotePackage = packageDescriptionList.getLanguagePackage(LanguageUtils.getAppLanguage(getApplication()));
						if(remotePackage != null)
						{
							startDialogDownloadPackage(remotePackage.package_url, remotePackage.package_unique_id);
							// Stored so onFinishTask saves this language once the download
							// completes.
							remotePackageLanguage = remotePackage.getLanguage();
						}
		    			dialog.cancel();			
					}
				});
			}
		}).show();
    }
    
    protected void startDialogDownloadPackage(String url, String packageUniqueId)
    {
    	dialogDownload = new DialogDownload(this, url, assetManager, packageUniqueId);
    	// The dialog's colours and font are copied from the app session before it is shown.
    	dialogDownload.COLOR_TEXT = appSession.COLOR_DIALOG_TEXT;
    	dialogDownload.FONT_TEXT = appSession.FONT_DIALOG_TEXT;
    	dialogDownload.MAIN_COLOR = appSession.COLOR_DIALOG_BUTTON_TEXT;
    	dialogDownload.MAIN_COLOR_SELECTED = appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED;
    	dialogDownload.PROGRESS_COLOR_FINISHED = appSession.COLOR_DIALOG_FINISHED_PROGRESS;
    	dialogDownload.PROGRESS_COLOR_UNFINISHED = appSession.COLOR_DIALOG_UNFINISHED_PROGRESS;
    	
	  	// Registers this activity as the listener, so onFinishTask is called on it.
	  	dialogDownload.setDialogDownloadListener(this);
	  	dialogDownload.show();
    }
    
    protected void startNewApp(int appSessionID, String package_path)
    {
        // The new session is added after session 0, which holds the app description this activity
        // reads. The session it replaces stops ranging beacons.
        if (MainApp.getSession(appSessionID) != null) MainApp.getSession(appSessionID).stopBeacon();
        MainApp.appSessionList.add(MainApp.getNewSession(appSessionID, package_path, 3, getApplication()));
        // Opens SplashActivity for the new session id, and finish() removes this activity from the
        // back stack.
        startActivitySmartGuide("fr.solrivo.smartguide.activity.SplashActivity", new Bundle(), appSessionID);
        finish();
    }
    
    protected void startLocalApp()
    {
    	List<String> localPackages = packageManager.packageList();
    	if(localPackages.size() > 0)
    	{
    	    // Only the first local package is opened.
    	    String packageUniqueId = localPackages.get(0);
    		// The path is the package folder's name, a slash, then the id, so a folder "pkg" and
    		// id "abc" give "pkg/abc".
    		startNewApp(1, packageManager.getPackageFolder().getName() + "/" + packageUniqueId);
    	}
    }
    
    protected void startDialogConfirmation(String message, boolean downloadNewPackage, final String url, final String packageName)
    {
    	if(downloadNewPackage == false)
    	{
    		launchDialog2Buttons(message, "CANCEL", "OK", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancel checks the local packages again: it opens one if present, and
                    // otherwise sends the list request again.
                    List<String> localPackages = packageManager.packageList();
                    if(localPackages.size() > 0)
                    {
                        startLocalApp();
                    }
                    else
                    {
                        packageManager.startGETRequest(appDescription.two_steps_url, context);
                    }
                    dialog.cancel();
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startDialogDownloadPackage(url, packageName);
                    dialog.cancel();
                }
            });
    	}
    	else
    	{
            // With no local package there is no cancel path, only the download.
            launchDialog1Button(message, "OK", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startDialogDownloadPackage(url, packageName);
                    dialog.cancel();
                }
            });
    	}
    }
    
    /**
     * Only an offline phone that already has a local package skips the network request; every
     * other case sends the request and continues in onResponse or onFailure.
     */
    protected void init2Steps()
    {
        // Si le téléphone est connecté
        if(Utils.isOnline(this))
        {
        	// On lance le téléchargement
            packageManager.startGETRequest(appDescription.two_steps_url, this);
        }
        else
        {
        	// On liste les packages locaux
            List<String> localPackages = packageManager.packageList();
            
            // Si on a des packages locaux, on lance le package local
            if(localPackages.size() > 0)
            {
            	startLocalApp();
            }
            // Si on n'a pas de package local, on tente quand même la requête
            else
            {
            	packageManager.startGETRequest(appDescription.two_steps_url, this);
            }
        }
    }
}
