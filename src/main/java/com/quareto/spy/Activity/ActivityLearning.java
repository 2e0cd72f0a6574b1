/*
 * Shows the game's rules screen in one of two languages. onCreate builds a Persian text as HTML
 * and an English text as plain text, then picks one from the "language" value stored through SSSP.
 * If nothing is stored, it falls back to the device locale's language code.
 */
package com.quareto.spy.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import java.util.Locale;

public class ActivityLearning extends AppCompatActivity {
    private TextView tx_learning;
    /**
     * Both texts start empty and are filled in onCreate before either one is shown.
     */
    private String tx_fa = "",tx_en="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);

        // The Persian help is HTML: colored font tags mark each question heading, and p and br
        // tags make the breaks, because Html.fromHtml treats the embedded newline characters as
        // plain whitespace.
        tx_fa= "\n" +
            "<font color='#dcb766'>+ سلام این بازی جاسوس چطوری؟</font>\n" +
            " \n" +
            " <p> - سلام در اول بازی به همه بازیکنان یک کلمه مثل  «آسمان» نشان داده میشه</p>" +
            "- همه این کلمه آسمان می بینند جز یک نفر\n" +
            "- که اون جاسوس\n" +
            "\n" +
            " <br>\n" +
            " <font color='#dcb766'>+کار جاسوس چیه؟</font>\n" +
            " <br>- کار جاسوس اینکه با به حرف کشیدن از بقیه بفهمه کلمه چیه و البته خودشم لو نره که جاسوس\n" +
            "\n" +
            " <br> \n" +
            " <font color='#dcb766'>+خوب بقیه باید چیکار بکنند؟</font>\n" +
            " <br>- بقیه هم باید از همدیگر سوال کنند تا بفهمند چه کسی کلمه نمیدونه و جاسوس\n" +
            "- مثلا بپرسند بالا قرار داره یا پایین؟\n" +
            "- اگه طرف بگه پایین پس کلمه نمیدونه و احتمالا جاسوس\n" +
            "\n" +
            " <br>\n" +
            " <font color='#0da05b'>+نقش کلانتر چیه تو بازی؟</font>\n" +
            " <br>- در حالت عادی اگه جاسوس پیدا کنید باید با رأی گیری بیرونش کنید ولی اگه کلانتر بازی باشید می توانید بدون رأی گیری به آن شلیک کنید البته اگه اشتباه بزنید خودتان باید بیرون بروید این هم مد نظر داشته باشید که کلانتر راهنما جاسوس را می بیند\n" +
            "\n" +
            " <br><font color='#ff6c7a'>+پس جوکر چیکار میکنه؟</font>\n" +
            "\n" +
            " <br>- جوکر یار جاسوس و از کلمه و رهنما خبر داره و باید کاری کنه شهروندان اونو هدف قرار بدهند\n" +
            "و اگه اشتباهی جوکر اخراج بشه تیم جاسوس برنده است";


        // The English help is set as plain text, so its newline characters give the line breaks
        // directly and there is no markup or color.
        tx_en= "Spy is a popular party game . Similar to mafia in this psychological game the goal is discovering people's true nature.This game doesn't require much time and is as exciting as a game can get.\n" +
            "\n" +
            "\n" +
            "Goal : A location is randomly selected and is shown to everyone except one-this person is called spy and only he is aware of his identity- during the course of the game other players must try to find the spy and spy must try to keep his identity hidden and try to guess the location. At the end of the time if spy wishes he may introduce himself and guess the location.if correct he wins. If spy doesn't introduce himself there will be voting. if the spy is correctly identified he loses.otherwise he wins. \n" +
            "The role of the sheriff: normally,\n" +
            " if you find a spy, you have to vote him out, but if you are the sheriff of the game, you can fire him without voting, of course, if you make a mistake, you have to go out yourself.\n" +
            "\n" +
            "Joker's role: Joker's friend is a spy and knows the word and he has to make the citizens target him. And if you fire the joker by mistake, the spy wins";

        tx_learning = findViewById(R.id.tx_learning);

        // The stored "language" value wins over the device locale. With nothing stored on a
        // Persian-locale device, for example, Locale.getDefault().getLanguage() gives "fa" and the
        // HTML branch runs.
        String lang = SSSP.getInstance(this).getString("language", Locale.getDefault().getLanguage());
        if (lang.equals("fa")) {
            // The HTML is turned into styled spans, and the whole view is then made bold. Passing
            // null as the typeface keeps the current font family and changes only the style.
            tx_learning.setText(Html.fromHtml(tx_fa), TextView.BufferType.SPANNABLE);
            tx_learning.setTypeface(null, Typeface.BOLD);
        } else if (lang.equals("en")) {
            tx_learning.setText(tx_en);
        }


    }


}
