/*
 * Records one change to a coin count as a database row: when it happened, the amount and a text
 * note. Equality and hashing use only the @Id field. Rows built by the constructors leave id at 0,
 * so they compare equal until setId is called.
 */
package com.ixleria.english.donutabc.model;

import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

public class DonutCoinDBModel {

  @Id
  private long id;
  private Date changDate;
  private int changNumber;
  private String coinInfo;

  public DonutCoinDBModel() {
  }

  public DonutCoinDBModel(Date changDate, int changNumber, String coinInfo) {
    this.changDate = changDate;
    this.changNumber = changNumber;
    this.coinInfo = coinInfo;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Date getChangDate() {
    return changDate;
  }

  public void setChangDate(Date changDate) {
    this.changDate = changDate;
  }

  public int getChangNumber() {
    return changNumber;
  }

  public void setChangNumber(int changNumber) {
    this.changNumber = changNumber;
  }

  public String getCoinInfo() {
    return coinInfo;
  }

  public void setCoinInfo(String coinInfo) {
    this.coinInfo = coinInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DonutCoinDBModel)) return false;

    DonutCoinDBModel that = (DonutCoinDBModel) o;

    if (id != that.id) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int: high 32 bits XOR low 32 bits.
    return (int) (id ^ (id >>> 32));
  }
}
