-- Schema of the walkwithdog database with its countries and a few cities each.
-- The country names are the app's country_array.
DROP TABLE IF EXISTS reviews, routes, cities, countries, stats, users;

-- acc reads users by column index: 2 username, 3 email, 5 registered
CREATE TABLE users (
    user_id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(45) NOT NULL,
    email VARCHAR(100) NOT NULL,
    password VARCHAR(97) NOT NULL, -- "salt:hash" in hex, 32 + 1 + 64 digits
    registered TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE stats (
    stat_id INT AUTO_INCREMENT PRIMARY KEY,
    total_time DOUBLE NOT NULL,
    total_distance DOUBLE NOT NULL,
    avg_time DOUBLE NOT NULL,
    avg_distance DOUBLE NOT NULL,
    users_user_id INT NOT NULL,
    FOREIGN KEY (users_user_id) REFERENCES users(user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE countries (
    country_id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(45) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cities (
    city_id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(45) NOT NULL,
    countries_country_id INT NOT NULL,
    FOREIGN KEY (countries_country_id) REFERENCES countries(country_id)
) DEFAULT CHARSET=utf8mb4;

-- coordinates holds the path of the route's file
CREATE TABLE routes (
    route_id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    distance DOUBLE NOT NULL,
    duration BIGINT NOT NULL,
    coordinates VARCHAR(255) NOT NULL,
    public TINYINT NOT NULL,
    users_user_id INT NOT NULL,
    cities_city_id INT NOT NULL,
    FOREIGN KEY (users_user_id) REFERENCES users(user_id),
    FOREIGN KEY (cities_city_id) REFERENCES cities(city_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE reviews (
    review_id INT AUTO_INCREMENT PRIMARY KEY,
    comment TEXT NOT NULL,
    rating DOUBLE NOT NULL,
    routes_route_id INT NOT NULL,
    added_by VARCHAR(45) NOT NULL,
    FOREIGN KEY (routes_route_id) REFERENCES routes(route_id)
) DEFAULT CHARSET=utf8mb4;

INSERT INTO countries(country_id, name) VALUES
    (1, 'Czech Republic'), (2, 'Slovakia'), (3, 'Germany'), (4, 'Austria'), (5, 'Poland');

INSERT INTO cities(name, countries_country_id) VALUES
    ('Prague', 1), ('Brno', 1), ('Ostrava', 1),
    ('Bratislava', 2), ('Kosice', 2),
    ('Berlin', 3), ('Munich', 3),
    ('Vienna', 4), ('Graz', 4),
    ('Warsaw', 5), ('Krakow', 5);
