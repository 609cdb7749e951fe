/*
 * Shows a lesson's outline and transcript, each in its own WebView. Both come in as HTML strings
 * through the arguments and pass through a dark mode HTML helper before loading, and a section
 * whose text is empty is hidden.
 */
package com.pridelio.academygo.fragment.lessons.lesson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.HtmlHelper;

public class LessonOutlineFragment extends Fragment
{

    public static final String ARGUMENT_OUTLINE = "com.pridelio.academygo.fragment.lessons.lesson.LessonOutlineFragment.ARGUMENT_OUTLINE";
    public static final String ARGUMENT_TRANSCRIPT = "com.pridelio.academygo.fragment.lessons.lesson.LessonOutlineFragment.ARGUMENT_TRANSCRIPT";

    /**
     * Either string may be null. On read, a missing or null value comes back as the "" default, so
     * that section is hidden.
     */
    @NonNull
    public static LessonOutlineFragment newInstance(@Nullable String outline, @Nullable String transcript)
    {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_OUTLINE, outline);
        bundle.putString(ARGUMENT_TRANSCRIPT, transcript);

        LessonOutlineFragment fragment = new LessonOutlineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_lesson_outline, null);

        String outline = getArguments().getString(ARGUMENT_OUTLINE, "");
        // An empty outline hides only the outline WebView itself.
        if (outline.isEmpty())
        {
            view.findViewById(R.id.outline).setVisibility(View.GONE);
        }
        else
        {
            ((WebView) view.findViewById(R.id.outline)).loadDataWithBaseURL(null,
                HtmlHelper.getDarkModeHtmlContent(getContext(), outline), "text/html; charset=utf-8", "UTF-8", null);
        }

        String transcript = getArguments().getString(ARGUMENT_TRANSCRIPT, "");
        if (transcript.isEmpty())
        {
            // An empty transcript hides the whole transcript layout, not just its WebView, so any
            // surrounding transcript views disappear as well.
            view.findViewById(R.id.transcript_layout).setVisibility(View.GONE);
        }
        else
        {
            ((WebView) view.findViewById(R.id.transcript)).loadDataWithBaseURL(null,
                HtmlHelper.getDarkModeHtmlContent(getContext(), transcript), "text/html; charset=utf-8", "UTF-8", null);
        }

        return view;
    }
}
