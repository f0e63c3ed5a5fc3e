package unnamed;

/**
 * One player of a squad (jc 26): the profile id ("-1" = no profile) and the name.
 */
final class SquadMember {
    /**
     * "-1" means the player has no profile.
     */
    public String playerId;
    public String name;
}
