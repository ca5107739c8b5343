package com.bravano.vvportal.baby.model;

/** The baby of a member, with its latest growth record as its profile. */
public class Baby {

    public int uid;
    public int stage;
    public long dueDate;
    public int gestationWeek;
    public int sex;
    public long birthday;
    public String nickname;
    public String bloodType;
    private String rareDisease;
    public BabyProfile profile;

    public Baby(int uid, int stage, long dueDate, int gestationWeek, int sex, long birthday,
                String nickname, String bloodType, String rareDisease, BabyProfile profile) {
        this.uid = uid;
        this.stage = stage;
        this.dueDate = dueDate;
        this.gestationWeek = gestationWeek;
        this.sex = sex;
        this.birthday = birthday;
        this.nickname = nickname;
        this.bloodType = bloodType;
        this.rareDisease = rareDisease;
        this.profile = profile;
    }

    public String getRareDisease() {
        return rareDisease;
    }

    public void setRareDisease(String rareDisease) {
        this.rareDisease = rareDisease;
    }

    /** Stage 0 means the member has not told about a baby yet. */
    public boolean isAvailable() {
        return stage != 0;
    }

    /** Stage 2: the baby is born (1: expected). */
    public boolean isBorn() {
        return stage == 2;
    }

    /** Sex 1 boy, 2 girl, 0 not known. */
    public boolean hasGender() {
        return sex == 1 || sex == 2;
    }

    public boolean isBoy() {
        return sex == 1;
    }
}
