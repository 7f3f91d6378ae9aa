/*
 * Runs one round trip against the drarotix persistence unit. It builds a tracking number with a
 * parent and two characteristics, and a quality issue identification with its references. It saves
 * both in one transaction, then reads them back through a second EntityManager and prints the
 * loaded associations. Only the two top records are passed to persist. The finally block closes
 * the factory even if a step throws.
 */
package com.drarotix.apps.example;

import com.drarotix.apps.base.db.Partner;
import com.drarotix.apps.base.db.Product;
import com.drarotix.apps.quality.db.QIIdentification;
import com.drarotix.apps.quality.db.QualityImprovement;
import com.drarotix.apps.quality.db.TrackingNumberCharacteristic;
import com.drarotix.apps.stock.db.TrackingNumber;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/** Saves a tracking number and a quality issue identification, then reads both back. */
public class Example {

  public static void main(String[] args) {
    // System properties such as -Djavax.persistence.jdbc.url=... override persistence.xml.
    EntityManagerFactory emf =
        Persistence.createEntityManagerFactory("drarotix", System.getProperties());
    try {
      TrackingNumber parent = new TrackingNumber();
      // Appending the millisecond clock gives each run a different number. The child reuses it
      // with a -1 suffix, e.g. LOT-123 and LOT-123-1.
      parent.setTrackingNumberSeq("LOT-" + System.currentTimeMillis());
      parent.setProduct(new Product());

      TrackingNumber trackingNumber = new TrackingNumber();
      trackingNumber.setTrackingNumberSeq(parent.getTrackingNumberSeq() + "-1");
      // Both numbers share one Product instance, so they refer to the same product row.
      trackingNumber.setProduct(parent.getProduct());
      trackingNumber.setDimension0(new BigDecimal("12.5"));
      // The parent is never passed to persist; it reaches the database through this set when the
      // child is saved.
      trackingNumber.addParentTrackingNumberSetItem(parent);
      trackingNumber.addTrackingNumberCharacteristicListItem(new TrackingNumberCharacteristic());
      trackingNumber.addTrackingNumberCharacteristicListItem(new TrackingNumberCharacteristic());

      QIIdentification identification = new QIIdentification();
      identification.setDocumentReference("Customer complaint");
      identification.setQuantity(new BigDecimal("10"));
      identification.setNonConformingQuantity(new BigDecimal("2"));
      identification.setWrittenOn(LocalDateTime.now());
      identification.setCustomerPartner(new Partner());
      identification.setQi(new QualityImprovement());
      identification.addSourceQIListItem(new QualityImprovement());

      // If persist or commit throws, nothing below runs, but the factory is still closed.
      EntityManager em = emf.createEntityManager();
      em.getTransaction().begin();
      em.persist(trackingNumber);
      em.persist(identification);
      em.getTransaction().commit();
      em.close();

      // A new EntityManager starts with an empty persistence context, so find loads rows from the
      // database instead of returning the instances just saved.
      em = emf.createEntityManager();
      // No transaction is opened for the reads. Associations are fetched while this EntityManager
      // is open, so all printing must come before the close below.
      TrackingNumber readNumber = em.find(TrackingNumber.class, trackingNumber.getId());
      System.out.println(readNumber);
      System.out.println("  product: " + readNumber.getProduct().getId());
      for (TrackingNumber p : readNumber.getParentTrackingNumberSet()) {
        System.out.println("  parent: " + p);
      }
      for (TrackingNumberCharacteristic c : readNumber.getTrackingNumberCharacteristicList()) {
        System.out.println("  characteristic: " + c.getId());
      }
      QIIdentification readIdentification =
          em.find(QIIdentification.class, identification.getId());
      System.out.println(readIdentification);
      System.out.println("  quality improvement: " + readIdentification.getQi().getId());
      System.out.println("  customer: " + readIdentification.getCustomerPartner().getId());
      for (QualityImprovement source : readIdentification.getSourceQIList()) {
        System.out.println("  source improvement: " + source.getId());
      }
      em.close();
    } finally {
      emf.close();
    }
  }
}
