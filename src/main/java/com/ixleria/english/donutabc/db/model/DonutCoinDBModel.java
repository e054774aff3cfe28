/*
 * Records one donut-coin change as an xUtils table row: its date, its amount and an info text. The
 * row is built from plain values or from an AVDonutCoin cloud object, and equality is decided only
 * by id.
 */
package com.ixleria.english.donutabc.db.model;

import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "DonutCoinDBModel")
public class DonutCoinDBModel {
	  @Id
	  private long id;
	  
	  private Date changDate;
	  private int changNumber;
	  private String coinInfo;
	  /**
	   * Public, and also reachable through isShowCoin and setShowCoin. The constructors that take
	   * no flag argument leave it false.
	   */
	  public boolean isShowCoin;
	  
	  public DonutCoinDBModel() {
	  }
	  
	  /**
	   * Copies three fields by key from the cloud object. id and isShowCoin keep their defaults of
	   * 0 and false.
	   */
	  public DonutCoinDBModel(AVDonutCoin donutCoin) {
	    this.changDate = donutCoin.getDate("changDate");
	    this.changNumber = donutCoin.getInt("changNumber");
	    this.coinInfo = donutCoin.getString("coinInfo");
	  }
	  
	  
	  public DonutCoinDBModel(Date changDate, int changNumber, String coinInfo) {
    super();
    this.changDate = changDate;
    this.changNumber = changNumber;
    this.coinInfo = coinInfo;
  }
	  
	  /**
	   * Same as the three-argument form, but also sets the display flag.
	   */
	  public DonutCoinDBModel(Date changDate, int changNumber, String coinInfo, boolean isShowCoin) {
      super();
      this.changDate = changDate;
      this.changNumber = changNumber;
      this.coinInfo = coinInfo;
      this.isShowCoin = isShowCoin;
    }
	  
	  public boolean isShowCoin() {
		return isShowCoin;
	}

	public void setShowCoin(boolean isShowCoin) {
		this.isShowCoin = isShowCoin;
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
	
	  
	  /**
	   * Only id is compared, so two records with the same date and amount but different ids are
	   * unequal.
	   */
	  @Override
	  public boolean equals(Object o) {
	      if (this == o) return true;
	      if (!(o instanceof DonutCoinDBModel)) return false;
	
	      DonutCoinDBModel that = (DonutCoinDBModel) o;
	
	      return id == that.id;
	
	  }
	
	  @Override
	  public int hashCode() {
	      return (int) (id ^ (id >>> 32));
	  }

}
