package co.lorrefen.study.trend1;

/**
 * The user's purchased courses: {@link AllCoursesActivity} in "myCourse" mode.
 */
public class MyCoursesActivity extends AllCoursesActivity {

    public MyCoursesActivity() {
        mode = "myCourse";
    }
}
