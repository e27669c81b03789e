package com.jallevan.player.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.QualityModel;
import com.jallevan.luafunctions.CoronaApplication;

import java.util.ArrayList;
import java.util.List;

import pl.pelvora.ncplusgo.tablet.R;

/**
 * Settings panel laid over a player view: the caption, audio and quality lists CoronaApplication
 * holds, the stored choice checked and a list without entries hidden. A choice is stored in
 * CoronaApplication and passed to the player; close takes the panel off and tells the player.
 */
public class CaptionAudioView extends FrameLayout {

    private static final int CAPTION = 0;
    private static final int AUDIO = 1;
    private static final int QUALITY = 2;

    private ICallInterface mCallInterface;
    private CoronaApplication mApplication;

    public CaptionAudioView(Context context, String title, ICallInterface callInterface) {
        super(context);
        mCallInterface = callInterface;
        mApplication = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_caption_audio, this, true);

        ((TextView) view.findViewById(R.id.settingsTitle)).setText(title);
        view.findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(CaptionAudioView.this);
                mCallInterface.onSettingsClosed();
            }
        });

        List<String> qualities = new ArrayList<String>();
        for (QualityModel quality : mApplication.getQualityList()) {
            qualities.add(quality.getName());
        }
        fillList((RadioGroup) view.findViewById(R.id.captionGroup), mApplication.getCaptionList(),
                mApplication.getCaptionSelection(), CAPTION);
        fillList((RadioGroup) view.findViewById(R.id.audioGroup), mApplication.getAudioList(),
                mApplication.getAudioSelection(), AUDIO);
        fillList((RadioGroup) view.findViewById(R.id.qualityGroup), qualities,
                mApplication.getQualitySelection(), QUALITY);
    }

    private void fillList(RadioGroup group, List<String> names, int selection, final int list) {
        if (names.isEmpty()) {
            group.setVisibility(GONE);
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            final int index = i;
            RadioButton button = new RadioButton(getContext());
            button.setText(names.get(i));
            // White like the list headers: the context's default text colour is dark on the dark panel
            button.setTextColor(Color.WHITE);
            // Checked after adding, so the group knows which button to uncheck on the next choice.
            group.addView(button);
            button.setChecked(i == selection);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(list, index);
                }
            });
        }
    }

    private void select(int list, int index) {
        switch (list) {
            case CAPTION:
                mApplication.setCaptionSelection(index);
                mCallInterface.onCaptionSelected(index);
                break;
            case AUDIO:
                mApplication.setAudioSelection(index);
                mCallInterface.onAudioSelected(index);
                break;
            case QUALITY:
                mApplication.setQualitySelection(index);
                mCallInterface.onQualitySelected(index);
                break;
        }
    }
}
