// Stand-in for the Mintegral ad SDK's user report: gender and age.
package com.mintegral.msdk;

public class MIntegralUser {
    private int gender;
    private int age;

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
