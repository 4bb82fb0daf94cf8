/*
 * Plain bean of a patient's public-facing fields: id, last and first names, date of birth, a
 * masked item and an avatar URL. Jackson binds each JSON property to its setter through
 * @JsonProperty, and the Swagger annotations, all with empty descriptions, expose the same
 * properties in generated API documentation.
 */
package dotslash.unified_demographics.models.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

public class PatientPublicDTO  {
    private Long id = null;
    private String lastname = null;
    private String firstname = null;
    /**
     * Date of birth is kept as a raw string; no format is parsed or checked here.
     */
    private String dob = null;
    private String maskedItem = null;
    private String avatarUrl = null;

    public Long getId() { return id; }
    @JsonProperty("id")
    @ApiModelProperty("")
    public void setId(Long id) { this.id = id; }

    public String getLastname() { return lastname; }
    @JsonProperty("lastname")
    @ApiModelProperty("")
    public void setLastname(String lastname) { this.lastname = lastname; }

    public String getFirstname() { return firstname; }
    @JsonProperty("firstname")
    @ApiModelProperty("")
    public void setFirstname(String firstname) { this.firstname = firstname; }

    public String getDob() { return dob; }
    @JsonProperty("dob")
    @ApiModelProperty("")
    public void setDob(String dob) { this.dob = dob; }

    public String getMaskedItem() { return maskedItem; }
    @JsonProperty("maskedItem")
    @ApiModelProperty("")
    public void setMaskedItem(String maskedItem) { this.maskedItem = maskedItem; }

    public String getAvatarUrl() { return avatarUrl; }
    @JsonProperty("avatarUrl")
    @ApiModelProperty("")
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }

}
