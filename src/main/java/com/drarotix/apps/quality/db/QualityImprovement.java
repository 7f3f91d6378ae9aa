/*
 * Maps the QUALITY_QUALITY_IMPROVEMENT table as an auditable entity with a sequence key. It also
 * holds the lazily loaded one-to-one link to a QIIdentification, whose column lives in this table.
 * QIIdentificationTest reads that link back through getQiIdentification inside a transaction,
 * after moving it with QIIdentification.setQi.
 */
package com.drarotix.apps.quality.db;

import com.drarotix.auth.db.AuditableModel;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "QUALITY_QUALITY_IMPROVEMENT")
public class QualityImprovement extends AuditableModel {

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QUALITY_QUALITY_IMPROVEMENT_SEQ")
  @SequenceGenerator(
      name = "QUALITY_QUALITY_IMPROVEMENT_SEQ",
      sequenceName = "QUALITY_QUALITY_IMPROVEMENT_SEQ",
      allocationSize = 1)
  private Long id;

  // Owning side of QIIdentification.qi: the link is stored in this table's qi_identification
  // column.
  @OneToOne(fetch = FetchType.LAZY)
  private QIIdentification qiIdentification;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public QIIdentification getQiIdentification() {
    return qiIdentification;
  }

  /**
   * Sets only this side. The tests change the link through QIIdentification.setQi, and the column
   * then follows at commit.
   */
  public void setQiIdentification(QIIdentification qiIdentification) {
    this.qiIdentification = qiIdentification;
  }
}
