// Stand-in for the mediation SDK core's user targeting: gender and birthday.
package jp.obnotia.vamp;

import java.util.Date;

public class VAMPTargeting {
    public enum Gender { UNKNOWN, MALE, FEMALE }

    private Gender gender = Gender.UNKNOWN;
    private Date birthday;

    public Gender getGender() {
        return gender;
    }

    public VAMPTargeting setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public Date getBirthday() {
        return birthday;
    }

    public VAMPTargeting setBirthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }
}
