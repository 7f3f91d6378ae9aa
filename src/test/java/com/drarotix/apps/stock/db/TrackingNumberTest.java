/*
 * Integration tests for TrackingNumber. Each step runs in its own transaction through Jpa.run or
 * Jpa.tx and is then checked by rereading. They cover the round trip of every field and reference,
 * and one sequence value per insert. They also cover bean validation, database uniqueness of a
 * number within one product, the parent set, the characteristics owned by a number, and the shared
 * identity rules.
 */
package com.drarotix.apps.stock.db;

import static com.drarotix.apps.Jpa.assertIdentity;
import static com.drarotix.apps.Jpa.assertNumber;
import static com.drarotix.apps.Jpa.ids;
import static com.drarotix.apps.Jpa.run;
import static com.drarotix.apps.Jpa.tx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotix.apps.base.db.BarcodeTypeConfig;
import com.drarotix.apps.base.db.Partner;
import com.drarotix.apps.base.db.Product;
import com.drarotix.apps.production.db.ManufOrder;
import com.drarotix.apps.purchase.db.PurchaseOrderLine;
import com.drarotix.apps.quality.db.TrackingNumberCharacteristic;
import com.drarotix.apps.sale.db.SaleOrderLine;
import com.drarotix.meta.db.MetaFile;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import javax.persistence.PersistenceException;
import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;

class TrackingNumberTest {

  static TrackingNumber newNumber(Product product) {
    TrackingNumber number = new TrackingNumber();
    // A random UUID keeps numbers distinct across tests and runs. Tests that need a duplicate or a
    // missing number overwrite it.
    number.setTrackingNumberSeq("TN-" + UUID.randomUUID());
    number.setProduct(product);
    return number;
  }

  /**
   * Reads the committed parent set in a fresh transaction; the set copy makes the comparison
   * ignore order.
   */
  static Set<Long> parentIds(TrackingNumber child) {
    return tx(em -> Set.copyOf(ids(em.find(TrackingNumber.class, child.getId())
        .getParentTrackingNumberSet())));
  }

  @Test
  void savedAndReadBack() {
    TrackingNumber number = newNumber(new Product());
    number.setHasWarranty(true);
    number.setWarrantyExpirationDate(LocalDate.of(2028, 3, 31));
    number.setIsPerishable(true);
    number.setPerishableExpirationDate(LocalDate.of(2027, 6, 30));
    number.setCheckExpirationDateAtStockMoveRealization(true);
    number.setOrigin("PO-17");
    number.setNote("Keep dry");
    number.setSerialNumber("SN-17");
    number.setOriginMoveTypeSelect(2);
    number.setDimension0(new BigDecimal("1.5"));
    number.setDimension1(new BigDecimal("2.25"));
    number.setDimension2(new BigDecimal("3.125"));
    number.setDimension3(new BigDecimal("4"));
    // Ten decimal places. assertNumber compares exactly, so any rounding on save would fail the
    // check below.
    number.setMass(new BigDecimal("0.0000000001"));
    number.setVolume(new BigDecimal("12.5"));
    number.setUnitMass(new BigDecimal("7.75"));
    number.setMetricMass(new BigDecimal("0.5"));
    number.setNbrOfPieces(new BigDecimal("9"));
    number.setConformitySelect(1);
    number.setAttrs("{\"color\": \"red\"}");
    number.setSupplier(new Partner());
    number.setBarCode(new MetaFile());
    number.setBarcodeTypeConfig(new BarcodeTypeConfig());
    number.setOriginStockMoveLine(new StockMoveLine());
    number.setOriginInventoryLine(new InventoryLine());
    number.setOriginPurchaseOrderLine(new PurchaseOrderLine());
    number.setOriginSaleOrderLine(new SaleOrderLine());
    number.setOriginManufOrder(new ManufOrder());
    // Shares the product instance, so both numbers point at one product row.
    TrackingNumber next = newNumber(number.getProduct());
    // Persisted in this order in one transaction, so next draws its key from the sequence right
    // after number.
    run(em -> {
      em.persist(number);
      em.persist(next);
    });
    Number sequence =
        tx(em -> (Number) em.createNativeQuery("SELECT last_value FROM STOCK_TRACKING_NUMBER_SEQ")
            .getSingleResult());
    // Consecutive keys, with last_value equal to the second key, show one sequence value per
    // insert. Any other insert on this sequence in between would break both checks.
    assertEquals(number.getId() + 1, next.getId());
    assertEquals(sequence.longValue(), next.getId());

    // Applies the same nine getters to the saved instance and to the reread copy. List.of rejects
    // nulls, so every reference must have been set above.
    Function<TrackingNumber, List<Long>> references =
        n -> ids(List.of(n.getProduct(), n.getSupplier(), n.getBarCode(),
            n.getBarcodeTypeConfig(), n.getOriginStockMoveLine(), n.getOriginInventoryLine(),
            n.getOriginPurchaseOrderLine(), n.getOriginSaleOrderLine(), n.getOriginManufOrder()));
    run(em -> {
      TrackingNumber read = em.find(TrackingNumber.class, number.getId());
      assertEquals(references.apply(number), references.apply(read));
      assertTrue(read.getHasWarranty() && read.getIsPerishable());
      assertTrue(read.getCheckExpirationDateAtStockMoveRealization());
      assertEquals(LocalDate.of(2028, 3, 31), read.getWarrantyExpirationDate());
      assertEquals(LocalDate.of(2027, 6, 30), read.getPerishableExpirationDate());
      assertEquals(number.getTrackingNumberSeq(), read.getTrackingNumberSeq());
      assertEquals(List.of("PO-17", "Keep dry", "SN-17"),
          List.of(read.getOrigin(), read.getNote(), read.getSerialNumber()));
      assertEquals(2, read.getOriginMoveTypeSelect());
      assertEquals(1, read.getConformitySelect());
      assertNumber("1.5", read.getDimension0());
      assertNumber("2.25", read.getDimension1());
      assertNumber("3.125", read.getDimension2());
      assertNumber("4", read.getDimension3());
      assertNumber("0.0000000001", read.getMass());
      assertNumber("12.5", read.getVolume());
      assertNumber("7.75", read.getUnitMass());
      assertNumber("0.5", read.getMetricMass());
      assertNumber("9", read.getNbrOfPieces());
      assertEquals("{\"color\": \"red\"}", read.getAttrs());
    });
  }

  @Test
  void rulesCheckedOnSave() {
    TrackingNumber unnamed = newNumber(new Product());
    unnamed.setTrackingNumberSeq(null);
    assertThrows(ConstraintViolationException.class, () -> run(em -> em.persist(unnamed)));

    TrackingNumber negative = newNumber(new Product());
    // Just below zero, and the only invalid field, so the first violation is the one for
    // dimension2.
    negative.setDimension2(new BigDecimal("-0.001"));
    ConstraintViolationException refused =
        assertThrows(ConstraintViolationException.class, () -> run(em -> em.persist(negative)));
    assertEquals("dimension2",
        refused.getConstraintViolations().iterator().next().getPropertyPath().toString());

    TrackingNumber first = newNumber(new Product());
    run(em -> em.persist(first));
    // The same number is accepted for another product, refused for the same one.
    TrackingNumber otherProduct = newNumber(new Product());
    otherProduct.setTrackingNumberSeq(first.getTrackingNumberSeq());
    run(em -> em.persist(otherProduct));
    // Created without a product so it can take the managed Product loaded inside the transaction.
    // The duplicate then refers to the same product row instead of a new one.
    TrackingNumber twin = newNumber(null);
    twin.setTrackingNumberSeq(first.getTrackingNumberSeq());
    // This duplicate is caught by the database, not by bean validation, so it surfaces as a
    // PersistenceException.
    PersistenceException duplicate = assertThrows(PersistenceException.class, () -> run(em -> {
      twin.setProduct(em.find(Product.class, first.getProduct().getId()));
      em.persist(twin);
    }));
    // The cause is Hibernate's own ConstraintViolationException, a different class from the
    // javax.validation one imported above, which is why the full name is written out.
    assertInstanceOf(org.hibernate.exception.ConstraintViolationException.class,
        duplicate.getCause());
  }

  @Test
  void parentsAddedRemovedAndCleared() {
    TrackingNumber child = newNumber(new Product());
    TrackingNumber first = newNumber(child.getProduct());
    TrackingNumber second = newNumber(child.getProduct());
    // Only child is persisted below; both parents are saved through this set.
    child.addParentTrackingNumberSetItem(first);
    child.addParentTrackingNumberSetItem(second);
    run(em -> em.persist(child));
    assertEquals(Set.of(first.getId(), second.getId()), parentIds(child));

    run(em ->
        em.find(TrackingNumber.class, child.getId()).removeParentTrackingNumberSetItem(first));
    assertEquals(Set.of(second.getId()), parentIds(child));

    run(em -> em.find(TrackingNumber.class, child.getId()).clearParentTrackingNumberSet());
    assertEquals(Set.of(), parentIds(child));
    // Clearing the set drops only the links; the parent record itself remains.
    assertNotNull(tx(em -> em.find(TrackingNumber.class, second.getId())));
  }

  @Test
  void characteristicsSavedWithAndRemovedFromTheirNumber() {
    TrackingNumber number = newNumber(new Product());
    TrackingNumberCharacteristic kept = new TrackingNumberCharacteristic();
    TrackingNumberCharacteristic removed = new TrackingNumberCharacteristic();
    number.addTrackingNumberCharacteristicListItem(kept);
    number.addTrackingNumberCharacteristicListItem(removed);
    // Adding to the list also sets the characteristic's own reference, which is the side stored in
    // its table.
    assertSame(number, removed.getTrackingNumber());
    run(em -> em.persist(number));
    // Rereads in a separate transaction to show that the stored reference points back at the
    // number.
    run(em -> assertEquals(number.getId(), em.find(TrackingNumberCharacteristic.class,
        removed.getId()).getTrackingNumber().getId()));

    run(em -> {
      TrackingNumber read = em.find(TrackingNumber.class, number.getId());
      assertEquals(2, read.getTrackingNumberCharacteristicList().size());
      // Removing the item from the list deletes the characteristic row, as the next transaction
      // confirms.
      read.removeTrackingNumberCharacteristicListItem(
          em.find(TrackingNumberCharacteristic.class, removed.getId()));
    });
    run(em -> {
      assertNull(em.find(TrackingNumberCharacteristic.class, removed.getId()));
      assertEquals(List.of(kept.getId()), ids(em.find(TrackingNumber.class, number.getId())
          .getTrackingNumberCharacteristicList()));
    });
  }

  @Test
  void identity() {
    // The supplier builds bare numbers with no tracking number or product, for the checks on
    // unsaved records.
    assertIdentity(newNumber(new Product()), TrackingNumber::new);
  }
}
