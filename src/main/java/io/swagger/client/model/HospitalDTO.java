package io.swagger.client.model;

import java.io.Serializable;

/**
 * A hospital, as a pre-admission and a hospital practice name it.
 */
public class HospitalDTO implements Serializable {
    private Long id;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
