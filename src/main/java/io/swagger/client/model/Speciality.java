package io.swagger.client.model;

/**
 * A speciality of a discipline, a look-up entry (LookupApi.specialities).
 */
public class Speciality {
    private Long id;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
