package unnamed;

// Owner type of the unused MenuEntry struct
final class MenuSource {
}
