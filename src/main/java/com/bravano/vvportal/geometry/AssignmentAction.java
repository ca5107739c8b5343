package com.bravano.vvportal.geometry;

/** How often and when a user has done the action of an assignment, and the points it gave. */
public class AssignmentAction {

    public int assignmentId;
    public int actionCount;
    public long actionTimeLast;
    public int actionTimeLastCount;
    public int actionPointLast;
    public long actionTime;
    public int userId;

    public AssignmentAction(int assignmentId, int actionCount, long actionTimeLast, int actionTimeLastCount,
                            int actionPointLast, long actionTime, int userId) {
        this.assignmentId = assignmentId;
        this.actionCount = actionCount;
        this.actionTimeLast = actionTimeLast;
        this.actionTimeLastCount = actionTimeLastCount;
        this.actionPointLast = actionPointLast;
        this.actionTime = actionTime;
        this.userId = userId;
    }
}
