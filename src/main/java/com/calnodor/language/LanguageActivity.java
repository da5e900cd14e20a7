/*
 * Screen that lists a fixed set of app languages and applies the one the user taps. onCreate
 * inflates the layout, wires the back control and list clicks, then fills the list from
 * loadLanguages. A tap stores the chosen Language through AppUtils, applies it to this activity
 * and closes the screen.
 */
package com.calnodor.language;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnodor.R;
import com.calnodor.mytube.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Language;
import unnamed.LanguageAdapter;

public class LanguageActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<Language> languages = null;
    private ListView languageList = null;
    private LanguageAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because its findViewById calls would otherwise
        // return null.
        super.setContentView(R.layout.activity_language);

        initViews();
        loadLanguages();
    }

    private void initViews() {
        LinearLayout backLayout =
                (LinearLayout) findViewById(R.id.title_left_layout);
        backLayout.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_lable);
        titleText.setText(R.string.settings_title);

        languageList = (ListView) findViewById(R.id.mLanguageList);
        languageList.setOnItemClickListener(this);
    }

    /**
     * The list order here is the display order, and onItemClick relies on it. The adapter is built
     * on this same list, so a tapped row's position indexes straight into languages; for example,
     * position 4 gives the pt-BR entry.
     */
    private void loadLanguages() {
        languages = new ArrayList<Language>();
        languages.add(new Language(this, "en")); // English
        languages.add(new Language(this, "ru")); // Russian
        languages.add(new Language(this, "es")); // Spanish
        languages.add(new Language(this, "in")); // Indonesian
        // The only entry given a region as well as a language code.
        languages.add(new Language(this, "pt", "BR")); // Portuguese
        languages.add(new Language(this, "ar")); // Arabic
        languages.add(new Language(this, "th")); // Thai
        languages.add(new Language(this, "fa")); // Farsi (Persian)
        languages.add(new Language(this, "fr")); // French
        languages.add(new Language(this, "ms")); // Malay

        if (languages != null) {
            adapter = new LanguageAdapter(this, languages);
            languageList.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_layout:
                finish();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (languages != null) {
            selectLanguage(languages.get(position));
        }
    }

    /**
     * The choice is stored before it is applied, and finish returns to the previous screen once
     * both steps are done.
     */
    private void selectLanguage(Language language) {
        AppUtils.setCurrentLanguage(language);
        AppUtils.applyLanguage(language, this);

        finish();
    }
}
