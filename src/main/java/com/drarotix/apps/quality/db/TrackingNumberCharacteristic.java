/*
 * Maps the QUALITY_TRACKING_NUMBER_CHARACTERISTIC table as an auditable entity with a sequence
 * key. It also holds the lazily loaded reference to its TrackingNumber, which is the column that
 * stores membership in the number's characteristic list.
 */
package com.drarotix.apps.quality.db;

import com.drarotix.apps.stock.db.TrackingNumber;
import com.drarotix.auth.db.AuditableModel;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "QUALITY_TRACKING_NUMBER_CHARACTERISTIC")
public class TrackingNumberCharacteristic extends AuditableModel {

  @Id
  @GeneratedValue(
      strategy = GenerationType.SEQUENCE,
      generator = "QUALITY_TRACKING_NUMBER_CHARACTERISTIC_SEQ")
  @SequenceGenerator(
      name = "QUALITY_TRACKING_NUMBER_CHARACTERISTIC_SEQ",
      sequenceName = "QUALITY_TRACKING_NUMBER_CHARACTERISTIC_SEQ",
      allocationSize = 1)
  private Long id;

  // Owning side of TrackingNumber.trackingNumberCharacteristicList.
  @ManyToOne(fetch = FetchType.LAZY)
  private TrackingNumber trackingNumber;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public TrackingNumber getTrackingNumber() {
    return trackingNumber;
  }

  /**
   * Sets only this side. TrackingNumber.addTrackingNumberCharacteristicListItem sets it as well,
   * as TrackingNumberTest checks with assertSame, so the column is written when the number is
   * saved.
   */
  public void setTrackingNumber(TrackingNumber trackingNumber) {
    this.trackingNumber = trackingNumber;
  }
}
