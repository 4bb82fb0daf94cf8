package io.swagger.client.model;

/**
 * A role of a user type, a look-up entry (LookupApi.roles).
 */
public class Role {
    private Long id;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
