/*
 * Holds one user's database row: a coin count and six per-level purchase flags stored as ints.
 * isBuyLevel maps a level number to its flag. Equality and hashing use only the id.
 */
package com.ixleria.english.donutabc.model;

import com.lidroid.xutils.db.annotation.Id;

public class UserDBModel {

  @Id
  private long id;


  private int coinNumber;
  /**
   * Flags read by isBuyLevel, which treats exactly 1 as bought and any other value as not bought.
   */
  private int isBuyLevel1;
  private int isBuyLevel2;
  private int isBuyLevel3;
  private int isBuyLevel4;
  private int isBuyLevel5;
  private int isBuyLevel6;


  public UserDBModel() {
  }

  /**
   * Leaves id at 0, so objects built here compare equal to each other until setId is called.
   */
  public UserDBModel(int coinNumber, int isBuyLevel1, int isBuyLevel2,
                     int isBuyLevel3, int isBuyLevel4, int isBuyLevel5,
                     int isBuyLevel6) {
    this.coinNumber = coinNumber;
    this.isBuyLevel1 = isBuyLevel1;
    this.isBuyLevel2 = isBuyLevel2;
    this.isBuyLevel3 = isBuyLevel3;
    this.isBuyLevel4 = isBuyLevel4;
    this.isBuyLevel5 = isBuyLevel5;
    this.isBuyLevel6 = isBuyLevel6;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getCoinNumber() {
    return coinNumber;
  }

  public void setCoinNumber(int coinNumber) {
    this.coinNumber = coinNumber;
  }

  public int getIsBuyLevel1() {
    return isBuyLevel1;
  }

  public void setIsBuyLevel1(int isBuyLevel1) {
    this.isBuyLevel1 = isBuyLevel1;
  }

  public int getIsBuyLevel2() {
    return isBuyLevel2;
  }

  public void setIsBuyLevel2(int isBuyLevel2) {
    this.isBuyLevel2 = isBuyLevel2;
  }

  public int getIsBuyLevel3() {
    return isBuyLevel3;
  }

  public void setIsBuyLevel3(int isBuyLevel3) {
    this.isBuyLevel3 = isBuyLevel3;
  }

  public int getIsBuyLevel4() {
    return isBuyLevel4;
  }

  public void setIsBuyLevel4(int isBuyLevel4) {
    this.isBuyLevel4 = isBuyLevel4;
  }

  public int getIsBuyLevel5() {
    return isBuyLevel5;
  }

  public void setIsBuyLevel5(int isBuyLevel5) {
    this.isBuyLevel5 = isBuyLevel5;
  }

  public int getIsBuyLevel6() {
    return isBuyLevel6;
  }

  public void setIsBuyLevel6(int isBuyLevel6) {
    this.isBuyLevel6 = isBuyLevel6;
  }


  /**
   * Picks the flag for levels 1 to 6 and returns true only when it equals 1. Any other level
   * leaves isbuy at 0, so isBuyLevel(7) is false. Level 3 is false when isBuyLevel3 holds 2 and
   * true when it holds 1.
   */
  public boolean isBuyLevel(int level) {
    boolean result = true;
    int isbuy = 0;
    switch (level) {
      case 1:
        isbuy = getIsBuyLevel1();
        break;
      case 2:
        isbuy = getIsBuyLevel2();
        break;
      case 3:
        isbuy = getIsBuyLevel3();
        break;
      case 4:
        isbuy = getIsBuyLevel4();
        break;
      case 5:
        isbuy = getIsBuyLevel5();
        break;
      case 6:
        isbuy = getIsBuyLevel6();
        break;
    }
    return isbuy == 1 ? result : false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UserDBModel)) return false;

    UserDBModel that = (UserDBModel) o;

    if (id != that.id) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int in the same way: high 32 bits XOR low 32 bits.
    return (int) (id ^ (id >>> 32));
  }
}
