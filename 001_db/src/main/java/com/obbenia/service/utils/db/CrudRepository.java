/*
 * Declares reactive CRUD operations over entities of type T keyed by a Serializable ID, each
 * returning a Mono or Flux.
 */
package com.obbenia.service.utils.db;

import java.io.Serializable;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface CrudRepository<T, ID extends Serializable> {

  Mono<T> save(final T entity);

  Mono<T> update(final T entity);

  Mono<T> findOne(final ID id);

  Mono<Boolean> exists(final ID id);

  Flux<T> findAll();

  Flux<T> findAll(final Iterable<ID> ids);

  Mono<Long> count();

  Mono<Boolean> delete(final ID id);

  Mono<Boolean> delete(final T entity);

  Mono<Integer> deleteAll();
}
