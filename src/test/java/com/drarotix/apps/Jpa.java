/*
 * Test helpers around one factory for the drarotix persistence unit. tx and run execute work in a
 * fresh EntityManager inside its own committed transaction, so each call sees only what earlier
 * calls committed. ids and assertNumber turn records and decimals into comparable values.
 * assertIdentity checks the equality, hash and toString rules that saved entities share.
 */
package com.drarotix.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotix.auth.db.AuditableModel;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.hibernate.Hibernate;

/** The project's persistence unit on the local PostgreSQL, with one EntityManager per call. */
public final class Jpa {

  /**
   * Created once, when the class is initialised, and shared by every call.
   */
  private static final EntityManagerFactory EMF =
      Persistence.createEntityManagerFactory("drarotix", System.getProperties());

  private Jpa() {}

  /** Runs work in a new EntityManager and commits; failures surface from the flush, unwrapped. */
  public static <T> T tx(Function<EntityManager, T> work) {
    EntityManager em = EMF.createEntityManager();
    try {
      em.getTransaction().begin();
      T result = work.apply(em);
      em.flush();
      em.getTransaction().commit();
      return result;
    } finally {
      // The transaction is still active here only when work or flush threw. After a successful
      // commit it is inactive, so nothing is rolled back.
      if (em.getTransaction().isActive()) {
        em.getTransaction().rollback();
      }
      em.close();
    }
  }

  public static void run(Consumer<EntityManager> work) {
    tx(em -> {
      work.accept(em);
      return null;
    });
  }

  /**
   * Keeps the collection's iteration order, so two lists are equal only if their ids match
   * position by position. Unsaved records give null ids.
   */
  public static List<Long> ids(Collection<? extends AuditableModel> records) {
    return records.stream().map(AuditableModel::getId).toList();
  }

  public static void assertNumber(String expected, BigDecimal actual) {
    // compareTo ignores scale, so 12.5 and 12.50 pass here where BigDecimal.equals would fail.
    assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
  }

  /** The identity rules shared by both entities; the record passed in is unsaved. */
  public static <T extends AuditableModel> void assertIdentity(T record, Supplier<T> create) {
    assertNotEquals(create.get(), create.get());
    assertFalse(create.get().toString().contains("id="));
    // The set and hash are taken before the save. After persist assigns an id, the hash must stay
    // the same, or the set could no longer find the record.
    Set<T> set = new HashSet<>(Set.of(record));
    int hash = record.hashCode();
    run(em -> em.persist(record));
    assertEquals(hash, record.hashCode());
    assertTrue(set.contains(record));
    // A separate instance carrying the same id must count as equal.
    T sameId = create.get();
    sameId.setId(record.getId());
    assertEquals(record, sameId);

    @SuppressWarnings("unchecked")
    Class<T> type = (Class<T>) record.getClass();
    run(em -> {
      // getReference returns a proxy that is checked to be unloaded before equality is tested both
      // ways.
      T proxy = em.getReference(type, record.getId());
      assertFalse(Hibernate.isInitialized(proxy));
      assertEquals(record, proxy);
      assertEquals(proxy, record);
    });
    // Printed after its EntityManager is closed: a lazy association read here would throw.
    T detached = tx(em -> em.find(type, record.getId()));
    assertTrue(detached.toString().contains("id=" + record.getId()));
  }
}
