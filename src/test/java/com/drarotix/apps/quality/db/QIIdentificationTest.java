/*
 * Integration tests for QIIdentification. Each step runs through Jpa.run or Jpa.tx in its own
 * transaction, and later steps reread by id to see what was committed. They cover saving and
 * reading every reference and field, and deleting without touching referenced records. They also
 * cover keeping the improvement link in the improvement's own column, adding and removing source
 * improvements, the identity rules, and how a null quantity is stored and read back.
 */
package com.drarotix.apps.quality.db;

import static com.drarotix.apps.Jpa.assertIdentity;
import static com.drarotix.apps.Jpa.assertNumber;
import static com.drarotix.apps.Jpa.ids;
import static com.drarotix.apps.Jpa.run;
import static com.drarotix.apps.Jpa.tx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarotix.apps.base.db.Partner;
import com.drarotix.apps.base.db.Product;
import com.drarotix.apps.production.db.ManufOrder;
import com.drarotix.apps.production.db.OperationOrder;
import com.drarotix.apps.production.db.ProdProduct;
import com.drarotix.apps.project.db.Project;
import com.drarotix.apps.purchase.db.PurchaseOrder;
import com.drarotix.apps.purchase.db.PurchaseOrderLine;
import com.drarotix.apps.sale.db.SaleOrder;
import com.drarotix.apps.sale.db.SaleOrderLine;
import com.drarotix.apps.stock.db.StockMove;
import com.drarotix.apps.stock.db.StockMoveLine;
import com.drarotix.auth.db.AuditableModel;
import com.drarotix.auth.db.User;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;

class QIIdentificationTest {

  /**
   * Every test starts here, because persisting an identification whose qi is null throws
   * ConstraintViolationException, as the last step of linkStoredOnTheImprovement shows.
   */
  static QIIdentification newIdentification() {
    QIIdentification identification = new QIIdentification();
    identification.setQi(new QualityImprovement());
    return identification;
  }

  /**
   * Returns all 19 references in a fixed order, so two lists can be compared by position. List.of
   * throws NullPointerException on a null entry, so every reference must be set.
   */
  static List<AuditableModel> references(QIIdentification i) {
    return List.of(i.getCustomerPartner(), i.getSupplierPartner(), i.getDetectedByInternal(),
        i.getContact(), i.getCustomerSaleOrder(), i.getCustomerSaleOrderLine(),
        i.getSupplierPurchaseOrder(), i.getSupplierPurchaseOrderLine(), i.getStockMove(),
        i.getStockMoveLine(), i.getManufOrder(), i.getOperationOrder(),
        i.getToConsumeProdProduct(), i.getConsumedProdProduct(), i.getProduct(),
        i.getQualityControl(), i.getProject(), i.getWrittenBy(), i.getControlEntry());
  }

  /** The identification that the improvement's column points at, or null. */
  static Long linkOf(QualityImprovement qi) {
    // Runs in its own transaction, so the answer comes from the committed row. The improvement
    // must already have been saved.
    return tx(em -> {
      QIIdentification linked = em.find(QualityImprovement.class, qi.getId()).getQiIdentification();
      return linked == null ? null : linked.getId();
    });
  }

  static Set<Long> sourceIds(QIIdentification identification) {
    // Copied into a set so the check ignores order; Set.copyOf rejects null ids.
    return tx(em -> Set.copyOf(ids(em.find(QIIdentification.class, identification.getId())
        .getSourceQIList())));
  }

  @Test
  void savedAndReadBackAndDeletedAlone() {
    QIIdentification identification = newIdentification();
    identification.setCustomerPartner(new Partner());
    identification.setSupplierPartner(new Partner());
    identification.setDetectedByInternal(new Partner());
    identification.setContact(new Partner());
    identification.setCustomerSaleOrder(new SaleOrder());
    identification.setCustomerSaleOrderLine(new SaleOrderLine());
    identification.setSupplierPurchaseOrder(new PurchaseOrder());
    identification.setSupplierPurchaseOrderLine(new PurchaseOrderLine());
    identification.setStockMove(new StockMove());
    identification.setStockMoveLine(new StockMoveLine());
    identification.setManufOrder(new ManufOrder());
    identification.setOperationOrder(new OperationOrder());
    identification.setToConsumeProdProduct(new ProdProduct());
    identification.setConsumedProdProduct(new StockMoveLine());
    identification.setProduct(new Product());
    identification.setQualityControl(new QualityControl());
    identification.setProject(new Project());
    identification.setWrittenBy(new User());
    identification.setControlEntry(new ControlEntry());
    identification.setDocumentReference("NCR-42");
    identification.setQuantity(new BigDecimal("12.5"));
    identification.setNonConformingQuantity(new BigDecimal("3"));
    identification.setWrittenOn(LocalDateTime.of(2026, 11, 30, 8, 15, 30));
    identification.setAttrs("{\"lot\": \"A\"}");
    // Only the identification is persisted. Its references and improvement get their ids from the
    // same save, which the lookups below rely on.
    run(em -> em.persist(identification));
    // Taken after the save, when every referenced instance already holds its id.
    List<AuditableModel> references = references(identification);

    run(em -> {
      QIIdentification read = em.find(QIIdentification.class, identification.getId());
      assertEquals(ids(references), ids(references(read)));
      assertEquals("NCR-42", read.getDocumentReference());
      assertNumber("12.5", read.getQuantity());
      assertNumber("3", read.getNonConformingQuantity());
      assertEquals(LocalDateTime.of(2026, 11, 30, 8, 15, 30), read.getWrittenOn());
      assertEquals("{\"lot\": \"A\"}", read.getAttrs());
      // Clears the link first, so that no improvement column still points at the row being
      // removed.
      read.setQi(null);
      em.remove(read);
    });
    // The removal must leave every referenced record and the improvement in place.
    run(em -> {
      assertNull(em.find(QIIdentification.class, identification.getId()));
      // The class name is the failure message, so a failure names the missing reference.
      references.forEach(r -> assertNotNull(em.find(r.getClass(), r.getId()), r.getClass() + ""));
      assertNotNull(em.find(QualityImprovement.class, identification.getQi().getId()));
    });
  }

  @Test
  void linkStoredOnTheImprovement() {
    QIIdentification identification = newIdentification();
    QualityImprovement first = identification.getQi();
    run(em -> em.persist(identification));
    // Right after the save, the first improvement's column holds the identification's id.
    assertEquals(identification.getId(), linkOf(first));

    QualityImprovement second = new QualityImprovement();
    // Changing qi on a managed identification moves the link at commit. The new improvement is
    // saved and points at the identification, and the old one's column is emptied.
    run(em -> em.find(QIIdentification.class, identification.getId()).setQi(second));
    assertNull(linkOf(first));
    assertEquals(identification.getId(), linkOf(second));
    assertEquals(second.getId(),
        tx(em -> em.find(QIIdentification.class, identification.getId()).getQi().getId()));

    // Setting qi to null empties the column of the improvement that held the link.
    run(em -> em.find(QIIdentification.class, identification.getId()).setQi(null));
    assertNull(linkOf(second));

    // The bean validation exception arrives unwrapped, because Jpa.tx flushes before it commits.
    assertThrows(ConstraintViolationException.class,
        () -> run(em -> em.persist(new QIIdentification())));
  }

  @Test
  void sourceImprovementsAddedRemovedAndCleared() {
    QIIdentification identification = newIdentification();
    QualityImprovement first = new QualityImprovement();
    QualityImprovement second = new QualityImprovement();
    identification.addSourceQIListItem(first);
    identification.addSourceQIListItem(second);
    run(em -> em.persist(identification));
    assertEquals(Set.of(first.getId(), second.getId()), sourceIds(identification));

    // The improvement to remove is loaded in the same EntityManager, so the list is given a
    // managed instance.
    run(em -> em.find(QIIdentification.class, identification.getId())
        .removeSourceQIListItem(em.find(QualityImprovement.class, first.getId())));
    assertEquals(Set.of(second.getId()), sourceIds(identification));

    run(em -> em.find(QIIdentification.class, identification.getId()).clearSourceQIList());
    assertEquals(Set.of(), sourceIds(identification));
  }

  @Test
  void identityAndNullQuantities() {
    QIIdentification identification = newIdentification();
    // A reference is set so the detached toString check runs on a record that has an association.
    identification.setCustomerPartner(new Partner());
    assertIdentity(identification, QIIdentification::new);

    QIIdentification unmeasured = newIdentification();
    unmeasured.setQuantity(null);
    run(em -> em.persist(unmeasured));
    // Reads the raw column, bypassing the getter, to show that null is what is stored.
    Object stored = tx(em -> em.createNativeQuery(
            "SELECT quantity FROM QUALITY_QI_IDENTIFICATION WHERE id = ?1")
        .setParameter(1, unmeasured.getId()).getSingleResult());
    assertNull(stored);
    // The getter turns the stored null into BigDecimal.ZERO. assertEquals uses equals, so the
    // result must be zero with scale 0, not 0.00.
    assertEquals(BigDecimal.ZERO,
        tx(em -> em.find(QIIdentification.class, unmeasured.getId()).getQuantity()));
  }
}
