package co.lorrefen.study.trend1;

/**
 * One plan of a course, read with Gson from the "plans" of a courseInfo reply.
 */
public class PlanDetail {

    private String amount;
    private String packageDisplayName;
    private String coursePackageId;

    public String getAmount() {
        return amount;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    public String getCoursePackageId() {
        return coursePackageId;
    }
}
