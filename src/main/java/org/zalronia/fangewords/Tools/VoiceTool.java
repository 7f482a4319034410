/*
 * Holds one shared text-to-speech engine and speaks a string in Chinese or Italian. initialize()
 * must run before speak(), which uses textToSpeech directly. When an Activity is current, speak()
 * first asks LimitFunction for permission. It then picks the language from the text and either
 * speaks or shows a warning.
 */
package org.zalronia.fangewords.Tools;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.zalronia.fangewords.Permission.LimitFunction;

public class VoiceTool {
    private static VoiceTool instance;

    private Context mContext;
    public TextToSpeech textToSpeech = null;

    /**
     * The init callback is empty, so the engine's readiness is not tracked here.
     */
    public void initialize() {
        this.textToSpeech = new TextToSpeech(MyApplication.getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
    }

    public static VoiceTool shared() {
        if (instance == null) {
            instance = new VoiceTool();
        }
        return instance;
    }

    public void speak(String content) {
        if (MyApplication.getCurrentActivity() != null) {
            // 需要权限
            Boolean permitted = LimitFunction.canUse(MyApplication.getCurrentActivity(),"default","通过方格单词学习意大利语发音");
            if(!permitted){
                return;
            }
        }
        // Null or empty input is replaced by fixed Chinese text, which then selects the Chinese
        // locale.
        if (content == null || content.isEmpty()) {
            content = "您猜";
        }

        int result;
        // Any character in the CJK range picks Chinese; text with none, such as "ciao", uses
        // Italian.
        if(SupportTools.hasChinese(content)){
            result = this.textToSpeech.setLanguage(Locale.CHINESE);
        } else {
            result = this.textToSpeech.setLanguage(Locale.ITALIAN);
        }

        // Any other result, such as a missing language, shows a warning naming the language asked
        // for instead of speaking (the engine may then report no language at all).
        if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
            Alert.showWarningAlertBy(this.mContext, "这种语言不可用: " + (SupportTools.hasChinese(content) ? Locale.CHINESE : Locale.ITALIAN).getDisplayName(),"您可以在 [帮助和反馈] 功能里寻求技术支持","好的");
        } else {
            // QUEUE_FLUSH drops anything still queued; API 21 and later use the overload that
            // takes an utterance id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.textToSpeech.speak(content,TextToSpeech.QUEUE_FLUSH,null,"UniqueID");
            } else {
                this.textToSpeech.speak(content,TextToSpeech.QUEUE_FLUSH,null);
            }
        }
    }
}
