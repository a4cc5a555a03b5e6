/*
 * Robolectric tests of the student's report screens, signed in as liming against the stub backend.
 * They cover the H5 study report, which loads in a WebView with the session's ticket cookie, and a
 * report launched with a given title. They also cover the subject scores, reached from the fifth
 * tab through a list of terms. There a course task row opens its answers detail, and a finished
 * task opens the answer analysis. The helpers lay out every RecyclerView at a tall fixed size so
 * that all rows exist, find text by substring, and tap the nearest clickable ancestor the way a
 * user's finger would.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.entity.intent.ReportIntent;
import cn.alnora.commonsdk.mvvm.view.fragment.CommonReportWebViewFragment;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.teacher.mvvm.view.activity.TaskAnswersDetailWebViewActivity;
import cn.alnora.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The student's reports: the H5 study report, the subject scores and a course task's answers. */
@RunWith(RobolectricTestRunner.class)
public class StudentReportActivityTest {

    @After
    public void signOut() {
        // Every test signs in through Screens.home, so the stored login is cleared after each one.
        ViewUtils.clearLoginInfo();
    }

    /** Lays out every list under the view, so that all their rows are made. */
    private static void layOut(View view) {
        // A RecyclerView only creates the rows that fit its height, so a size of 1080 × 20000 is
        // forced to build every row. The recursion still goes on into the list's own children, so
        // nested lists get laid out too.
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 20000);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                layOut(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static TextView text(View view, String text) {
        // Matches a substring, not the whole text, and returns the first hit in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row a user taps to reach the text: the nearest view around it that takes taps. */
    private static View row(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        layOut(root);
        View view = text(root, text);
        // Row text views usually have no listener of their own, so the search climbs parents to
        // the view that handles the tap.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // If the text is absent, the error lists everything on the screen, so the failing
        // expectation can be read against what was shown.
        if (view == null) {
            throw new AssertionError("no row " + text + " in\n" + Screens.texts(activity));
        }
        return view;
    }

    /** Opens the subject scores of the term listed with this score. */
    private static Activity openSubjectScores(String score) {
        Activity main = Screens.home("liming");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(4).performClick();
        Screens.idle(1000);
        Screens.tap(main, "csiv_school_report");
        Activity terms = Screens.next();
        Screens.idle(1500);
        // The term list is laid out so that the row with the score text exists before it is
        // tapped.
        layOut(terms.getWindow().getDecorView());
        Screens.tapText(terms.getWindow().getDecorView(), score);
        Activity scores = Screens.next();
        Screens.idle(1500);
        return scores;
    }

    @Test
    public void studyReportLoadsTheStudentsH5ReportWithTheSessionCookie() {
        Activity main = Screens.home("liming");
        // on a phone the WebView's own start makes the cookie syncer; Robolectric wants it made
        CookieSyncManager.createInstance(main);
        // The performance entry opens the report screen whose web_view loads the H5 report.
        Screens.tap(main, "ll_leas_performance");
        Activity report = Screens.next();

        WebView page = (WebView) Screens.view(report, "web_view");
        assertEquals("https://report.example/v2/report/#/student/report/home/ability", shadowOf(page).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("https://report.example");
        // The report's host must get a cookie named uni-ticket that holds the current session's
        // service ticket.
        assertTrue(cookies, cookies.contains("uni-ticket=" + UserSession.getServiceTicket()));
    }

    @Test
    public void launchingTheReportOpensTheReportScreenWithTheGivenTitle() {
        Activity main = Screens.home("liming");
        CookieSyncManager.createInstance(main);
        // Only the title is set on the ReportIntent. Launching it as the student opens
        // StudentStudyReportActivity with that title shown.
        ReportIntent intent = new ReportIntent();
        intent.title = "七年级英语学习报告";
        CommonReportWebViewFragment.launch(main, intent);
        Activity report = Screens.next();

        assertTrue(report instanceof StudentStudyReportActivity);
        assertTrue(Screens.texts(report), Screens.texts(report).contains("七年级英语学习报告"));
    }

    @Test
    public void subjectScoresShowTheTermItemsAndACourseTaskOpensItsAnswerAnalysis() {
        Activity scores = openSubjectScores("34.5");
        // Traced: the task mean is (86 + 0) / 2 = 43, and 43 × 0.6 = 25.8. Six of 60 minutes is
        // 10% of 20, which gives 2. One of 3 activities is a third of 20, about 6.67. The sum is
        // 34.47, shown as 34.5.
        String shown = Screens.texts(scores);
        // 60% of the task mean (86 and 0), 20% of 6 of 60 minutes, 20% of 1 of 3 activities
        assertTrue(shown, shown.contains("你的综合成绩为：\n34.5\n"));
        // "尚未完成" with 50% means one of the two tasks is not finished. The finished one is listed
        // at 86.
        assertTrue(shown, shown.contains("课程任务\n占总成绩60%\n尚未完成\n50%\n第一单元课后练习\n86分\n"));
        // Self study gives full marks for one hour, so 6 minutes earns 10 of its points.
        assertTrue(shown, shown.contains("自主学习时长\n占总成绩20%，学习1小时可得满分\n10\n英语口语情景对话\n6分钟"));

        row(scores, "第一单元课后练习").performClick();
        Activity detail = Screens.next();
        Screens.idle(1500);
        String record = Screens.texts(detail);
        assertTrue(record, record.contains("词汇学习\n已完成\n跟读测评\n86\n"));

        row(detail, "跟读测评").performClick();
        // The analysis screen is only checked as the next started intent. Its serialized extra
        // must name course 701, student 10001 and the tapped task.
        Intent analysis = Screens.nextIntent();
        assertEquals(TaskAnswersDetailWebViewActivity.class.getName(), analysis.getComponent().getClassName());
        AnswerAnalysisIntent asked = (AnswerAnalysisIntent) analysis.getSerializableExtra("extra_data_1");
        assertEquals("701", asked.courseId);
        assertEquals("10001", asked.studentId);
        assertEquals("跟读测评", asked.taskName);
    }

    @Test
    public void anEndedTermOpensItsOwnReport() {
        // the term before the current one, listed with 0, not the current term's 34.5
        Activity scores = openSubjectScores("0");
        // The ended term shows its own total of 0.
        assertTrue(Screens.texts(scores), Screens.texts(scores).contains("你的综合成绩为：\n0\n"));
    }

    @Test
    public void onlyCourseTaskRowsOpenADetailAndUnfinishedWorkHasNoAnalysis() {
        Activity scores = openSubjectScores("34.5");
        // a self-study row and a class activity row lead nowhere
        row(scores, "6分钟").performClick();
        row(scores, "课堂抢答：问候用语").performClick();
        // Neither tap started anything, so no intent is queued.
        assertNull(Screens.nextIntent());

        row(scores, "第一单元课后练习").performClick();
        Activity detail = Screens.next();
        Screens.idle(1500);
        // The unfinished task "对话练习" is disabled, while the finished "跟读测评" can be tapped.
        assertFalse(row(detail, "对话练习").isEnabled());
        assertTrue(row(detail, "跟读测评").isEnabled());
    }
}
