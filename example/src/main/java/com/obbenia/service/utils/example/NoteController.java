/*
 * REST endpoints over notes: reads go straight to NoteRepository, while adding and deleting
 * require the write authority through method security. It also returns the current security
 * principal.
 */
package com.obbenia.service.utils.example;

import com.obbenia.service.utils.security.ISecurityContext;
import com.obbenia.service.utils.security.SecurityPrincipal;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@RestController
public class NoteController {

  private final NoteRepository noteRepository;

  private final ISecurityContext securityContext;

  public NoteController(final NoteRepository noteRepository, final ISecurityContext securityContext) {
    this.noteRepository = noteRepository;
    this.securityContext = securityContext;
  }

  @GetMapping("/me")
  public Mono<SecurityPrincipal> me() {
    // Returns whatever principal the security context holds, which is the guest principal when no
    // header is sent.
    return securityContext.getPrincipal();
  }

  @GetMapping("/notes")
  public Flux<Note> notes() {
    return noteRepository.findAll();
  }

  @GetMapping("/notes/{id}")
  public Mono<Note> note(@PathVariable final Long id) {
    // Completes empty when no note has this id, since findOne finishes without a value for an
    // unknown id.
    return noteRepository.findOne(id);
  }

  /**
   * Callers without the write authority, guests included unless their roles have write, are
   * refused before the body is saved.
   */
  @PostMapping("/notes")
  @PreAuthorize("hasAuthority('write')")
  public Mono<Note> add(@RequestBody final Note note) {
    // Answers the saved note, carrying the id the database generated.
    return noteRepository.save(note);
  }

  @DeleteMapping("/notes/{id}")
  @PreAuthorize("hasAuthority('write')")
  public Mono<Boolean> delete(@PathVariable final Long id) {
    // Answers true when a row was removed and false when the id did not exist.
    return noteRepository.delete(id);
  }
}
