/*
 * Gson model for one student entry in the switch-student list.
 */
package com.branoza.tracking.sts.model;

import com.google.gson.annotations.SerializedName;

public class StudentList {
    /**
     * The adapter compares this value with the stud id in the MyApplication singleton to decide
     * which row is selected. Its JSON key is spelled "PK_Studid", not "Pk_StudID" as in Student.
     */
    @SerializedName("PK_Studid")
    private int PK_Studid;
    @SerializedName("fk_schAdminID")
    private int fk_schAdminID;
    @SerializedName("StudentName")
    private String StudentName;
    /**
     * The adapter matches this against "Male" and "Female", ignoring letter case, to choose the
     * thumbnail.
     */
    @SerializedName("Gender")
    private String Gender;
    /**
     * Shown as text under the student's name in each group row.
     */
    @SerializedName("EnrollNo")
    private String EnrollNo;

    public int getPK_Studid() {
        return PK_Studid;
    }

    public void setPK_Studid(int PK_Studid) {
        this.PK_Studid = PK_Studid;
    }

    public int getFk_schAdminID() {
        return fk_schAdminID;
    }

    public void setFk_schAdminID(int fk_schAdminID) {
        this.fk_schAdminID = fk_schAdminID;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getEnrollNo() {
        return EnrollNo;
    }

    public void setEnrollNo(String enrollNo) {
        EnrollNo = enrollNo;
    }
}
